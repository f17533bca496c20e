/*
 * Builds a second Retrofit instance for the upload host, separate from ApiClient. It uses a plain
 * Gson converter and longer timeouts, and is created on the first getShareService call.
 */
package network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ShareClient {

    private val lazyRetrofit = lazy { createRetrofit() }
    private val retrofit by lazyRetrofit

    private fun createRetrofit(): Retrofit {
        val factory = GsonConverterFactory.create()

        // The jalnonor.share.url system property replaces this default when set.
        val baseUrl = System.getProperty("jalnonor.share.url", "https://upload-api.sample-host.example/")

        val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        // This gives 30 seconds to connect and 60 seconds each to read and write, since the read
        // and write timeouts are doubled.
        val shareTimeout = 30L

        val okBuilder = OkHttpClient.Builder()
                .connectTimeout(shareTimeout, TimeUnit.SECONDS)
                .readTimeout(shareTimeout * 2, TimeUnit.SECONDS)
                .writeTimeout(shareTimeout * 2, TimeUnit.SECONDS)

        val okClient = okBuilder.build()

        return builder.client(okClient).build()
    }

    /**
     * Retrofit is built once, but each call returns a new proxy for ShareService.
     */
    fun getShareService() = retrofit.create(ShareService::class.java)
}
