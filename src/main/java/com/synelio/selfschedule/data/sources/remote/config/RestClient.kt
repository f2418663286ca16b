/*
 * Builds the Retrofit service lazily and caches it, rebuilding it only after baseUrl changes. The
 * setter and the building getter hold the same lock, so a service built from the old URL is not
 * stored after the change.
 */
package com.synelio.selfschedule.data.sources.remote.config

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {
    private const val TIMEOUT_SECONDS = 30L

    /** The server's base URL; [API_SERVICE] is built anew when it changes. */
    @Volatile
    var baseUrl: String = "https://selfschedule.synelio.com/api/"
        set(value) = synchronized(this) {
            field = value
            service = null
        }

    @Volatile
    private var service: ApiService? = null

    val API_SERVICE: ApiService
        get() = service ?: synchronized(this) { service ?: create(baseUrl).also { service = it } }

    private fun create(url: String): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(UnitConverterFactory)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResourceCallAdapterFactory)
            .build()
            .create(ApiService::class.java)
    }
}
