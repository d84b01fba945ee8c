/*
 * RetrofitService.Builder gathers settings through chained setters, each returning the same
 * builder. create() reads them only when it is called, so every setter must run before it. If none
 * is called, the defaults are DEVELOPMENT, no logging, and empty factory and interceptor lists.
 * create() returns an unbuilt Retrofit.Builder, so the caller can still add to it before calling
 * build().
 */
package vn.wellaren.core.service

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.wellaren.core.R
import vn.wellaren.core.helper.GsonProvider
import vn.wellaren.core.util.Ln
import vn.wellaren.model.WellarenEnvironment

/**
 * Builds the Retrofit of an SDK: Gson (GsonProvider), the given interceptors in order and call
 * adapter factories, and the base URL of the environment, read from the string resources
 * wellaren_api_url_development / wellaren_api_url_production.
 */
object RetrofitService {

    class Builder(private val context: Context) {
        private var environment = WellarenEnvironment.DEVELOPMENT
        private var debugMode = false
        private var factories: List<CallAdapter.Factory> = emptyList()
        private var interceptors: List<Interceptor> = emptyList()

        fun environment(environment: WellarenEnvironment) = apply { this.environment = environment }

        /**
         * When on, each call's method, URL and reply code is logged.
         */
        fun debugMode(debugMode: Boolean) = apply { this.debugMode = debugMode }

        fun factories(factories: List<CallAdapter.Factory>) = apply { this.factories = factories }

        fun interceptors(interceptors: List<Interceptor>) = apply { this.interceptors = interceptors }

        /**
         * Each call makes a new OkHttpClient, so two calls to create() give two separate clients.
         */
        fun create(): Retrofit.Builder {
            // The when covers both enum values, so urlRes always gets a value.
            val urlRes = when (environment) {
                WellarenEnvironment.PRODUCTION -> R.string.wellaren_api_url_production
                WellarenEnvironment.DEVELOPMENT -> R.string.wellaren_api_url_development
            }
            val client = OkHttpClient.Builder()
            interceptors.forEach { client.addInterceptor(it) }
            if (debugMode) {
                // As a network interceptor, the logger runs after the application interceptors
                // added above, so it logs the request as it goes to the server. It runs once per
                // network attempt, so a redirect logs twice and a reply served from cache logs
                // nothing.
                client.addNetworkInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    Ln.d("%s %s -> %d", chain.request().method(), chain.request().url(), response.code())
                    response
                }
            }
            val builder = Retrofit.Builder()
                .baseUrl(context.getString(urlRes))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance()))
            // Retrofit asks the call adapter factories in the order they were added and uses the
            // first that does not return null, so the order of the list matters.
            factories.forEach { builder.addCallAdapterFactory(it) }
            return builder
        }
    }
}
