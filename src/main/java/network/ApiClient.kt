/*
 * Builds one shared client for the main API. getInstance returns the same ApiClient every time,
 * and createService must run before service is read, because service is assigned only there. Each
 * request gets a header taken from ClickGuard.isShowUnpublish, then passes a logging interceptor
 * set to log nothing. Responses are parsed by a Gson that uses RealmListDeserializer for RealmList
 * and skips fields declared on RealmObject itself.
 */
package network

import attr.ClickGuard
import com.evrarel.jalnonor.network.RealmListDeserializer
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.realm.RealmList
import io.realm.RealmObject
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient private constructor() {

    /**
     * Reading this before createService has run throws UninitializedPropertyAccessException, and
     * each later createService call replaces it with a new service built on a new client.
     */
    lateinit var service: JalnoNorService

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(RealmList::class.java, RealmListDeserializer<RealmObject>())
        .setExclusionStrategies(RealmExclusionStrategy())
        .create()

    fun createService() {
        val okClient = OkHttpClient().newBuilder()
            .addInterceptor(UnpublishHeaderInterceptor())
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

        // The jalnonor.api.url system property overrides the default base URL when it is set.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("jalnonor.api.url", "https://main-api.sample-host.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okClient)
            .build()

        service = retrofit.create(JalnoNorService::class.java)
    }

    private object SingletonHolder {
        private val instance = ApiClient()
        fun getInstance() = instance
    }

    /**
     * The field check compares the declaring class exactly, so it skips fields defined on
     * RealmObject but keeps every field declared on a subclass.
     */
    class RealmExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        // Skips fields whose class attribute is RealmObject
        override fun shouldSkipField(f: FieldAttributes): Boolean = f.declaringClass == RealmObject::class.java
    }

    class UnpublishHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // The flag is read again on every request, so a change takes effect on the next call;
            // header() replaces any earlier value under this name with "true" or "false".
            request = request.newBuilder()
                .header("X-SHOW-UNPUBLISH", ClickGuard.isShowUnpublish.toString())
                .build()
            return chain.proceed(request)
        }
    }

    companion object {
        /**
         * The first getInstance call creates the holder's instance, and each later call returns
         * that same object.
         */
        private val lazyInstance = lazy { SingletonHolder.getInstance() }
        fun getInstance(): ApiClient = lazyInstance.value
    }
}
