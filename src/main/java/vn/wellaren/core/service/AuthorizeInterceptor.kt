/*
 * Rewrites outgoing requests that have a body. The body text is signed with the encryption
 * service's HMAC checksum and wrapped, together with the merchant id, into an AuthorizeRequest
 * that is serialized to JSON. Requests with no body, or with an empty checksum, pass through
 * unchanged.
 */
package vn.wellaren.core.service

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import vn.wellaren.core.helper.GsonProvider
import vn.wellaren.model.Authorize
import vn.wellaren.model.AuthorizeRequest

class AuthorizeInterceptor(private val encryptionService: EncryptionService) : Interceptor {

    /**
     * gson for serialize and deserialize json
     */
    private val gson: Gson = GsonProvider.getInstance()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()

        if (requestBody != null) {
            val bodyAsString = bodyToString(requestBody)
            val checksum = encryptionService.checksum(bodyAsString)

            // The wrapped payload keeps the original body as a string next to the checksum, and
            // the rebuilt request is always sent with POST and the original content type.
            if (checksum.isNotEmpty()) {
                val modifiedRequestBody = AuthorizeRequest.create(
                        Authorize.create(checksum, encryptionService.merchantId),
                        bodyAsString)
                val newRequest = request.newBuilder()
                        .post(RequestBody.create(requestBody.contentType(), gson.toJson(modifiedRequestBody)))
                        .build()
                return chain.proceed(newRequest)
            }
        }
        return chain.proceed(request)
    }

    companion object {
        /**
         * Copies the body into an in-memory buffer and reads it back as UTF-8. If writing fails,
         * the result is an empty string, and the caller still computes a checksum for it.
         */
        private fun bodyToString(requestBody: RequestBody): String {
            val buffer = Buffer()
            try {
                requestBody.writeTo(buffer)
                return buffer.readUtf8()
            } catch (e: IOException) {
                return ""
            } finally {
                buffer.close()
            }
        }
    }
}
