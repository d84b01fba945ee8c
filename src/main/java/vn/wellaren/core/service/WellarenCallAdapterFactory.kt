package vn.wellaren.core.service

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts no return type itself: Retrofit then asks the next factory (RxJava2CallAdapterFactory),
 * and the SDKs map errors in their own transformers.
 */
class WellarenCallAdapterFactory private constructor() : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null

    companion object {
        @JvmStatic
        fun create(): CallAdapter.Factory = WellarenCallAdapterFactory()
    }
}
