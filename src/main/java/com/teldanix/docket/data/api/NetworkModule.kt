/*
 * Builds the Moshi, OkHttp and Retrofit objects used to call the server. A caller first makes
 * moshi() and okhttp(tokenStore), then passes both to retrofit(), which reads baseUrl() when it
 * builds. Each request runs through the token interceptor before the logging one.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.teldanix.docket.data.auth.TokenStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkModule {
    fun moshi(): Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Reads the token on every request, so a token that is stored or cleared later takes effect
     * without rebuilding the client.
     */
    fun okhttp(tokenStore: TokenStore): OkHttpClient {
        val log = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Interceptors run in the order they are added, so the BASIC logger sees each request
        // after its header is set.
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request()
                // 有 token 时附加 Authorization 头
                val token = runBlocking { tokenStore.current() }
                // A null or blank token sends the request unchanged, with no Authorization header.
                val finalReq = if (!token.isNullOrBlank()) {
                    req.newBuilder().header("Authorization", "Bearer $token").build()
                } else req
                chain.proceed(finalReq)
            }
            .addInterceptor(log)
            .build()
    }

    /**
     * The server's base URL: the system property docket.base_url when set (runs and tests point it
     * at the stub server on this machine), else the production server.
     */
    fun baseUrl(): String = System.getProperty("docket.base_url") ?: "https://api.service.example/docket/"

    /**
     * Retrofit rejects a base URL that does not end in '/', so a docket.base_url value needs one.
     */
    fun retrofit(client: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
