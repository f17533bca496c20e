/*
 * Lists the upload host's endpoints: a timestamp fetch and a multipart share upload that sends one
 * file part along with four signing headers.
 */
package network

import io.reactivex.Observable
import com.evrarel.jalnonor.bean.ShareInfo
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ShareService {

    @GET("timestamp")
    fun getTimestamp(): Observable<String>

    /**
     * Each header argument is sent as given, and the single file part makes up the whole multipart
     * body.
     */
    @Multipart
    @POST("share")
    fun share(
            @Header("X-APP-KEY") appKey: String,
            @Header("X-SIGN") sign: String,
            @Header("X-SIGN-TIMESTAMP") timestamp: String,
            @Header("X-SIGN-CLIENT") client: String,
            @Part file: MultipartBody.Part): Observable<ShareInfo>
}
