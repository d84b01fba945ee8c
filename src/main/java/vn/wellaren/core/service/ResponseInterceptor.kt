package vn.wellaren.core.service

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sits after AuthorizeInterceptor on the reply side. The server answers with the plain
 * WellarenResponse envelope (neither signed nor encrypted), so the reply is handed on as it came.
 */
class ResponseInterceptor(private val encryptionService: EncryptionService) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
