/*
 * Builds the default OkHttp client used by the vault client, with fixed connect and read/write
 * timeouts.
 */
package com.belnorex.client

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object HttpClientFactory {
    /**
     * Ten seconds to connect and twenty for each read or write, held as 10000 and 20000
     * milliseconds.
     */
    private val connectTimeoutMillis = TimeUnit.SECONDS.toMillis(10L)
    private val readWriteTimeoutMillis = TimeUnit.SECONDS.toMillis(20L)
    /**
     * Each call builds a new client rather than returning a shared one.
     */
    fun create(): OkHttpClient {
        return buildClient()
    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(readWriteTimeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(readWriteTimeoutMillis, TimeUnit.MILLISECONDS)
            .build()
    }
}
