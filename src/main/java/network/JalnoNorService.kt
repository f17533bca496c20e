/*
 * Declares the main API's GET endpoints for Retrofit, which builds the implementation in
 * ApiClient.createService against that base URL. Each relative path has no leading slash, so it
 * resolves under the base URL's path. Path arguments are URL-encoded into the path, and query
 * arguments are added to the URL. Every method returns an RxJava Observable whose body Gson turns
 * into the declared entity.
 */
package network

import io.reactivex.Observable
import com.evrarel.jalnonor.network.entity.ArtListResponse
import com.evrarel.jalnonor.network.entity.Category
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.ForceVersion
import com.evrarel.jalnonor.network.entity.StickerGETResponse
import com.evrarel.jalnonor.network.entity.StickersGETResponse
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetsGETResponse
import com.evrarel.jalnonor.network.entity.V2ChallengesGETResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface JalnoNorService {

    /**
     * The date string is put into the path exactly as the caller formats it, with no checking
     * here.
     */
    @GET("day-arts/{date}")
    fun getDayArt(@Path("date") day:String): Observable<DayArt>

    @GET("challenges/{id}")
    fun getChallenge(@Path("id") challengeId:String): Observable<Challenge>

    /**
     * With a null version, no version parameter is sent and the request becomes plain
     * "v2/challenges".
     */
    @GET("v2/challenges")
    fun getV2Challenges(@Query("version") version:String?): Observable<V2ChallengesGETResponse>

    @GET("streets/{id}")
    fun getStreet(@Path("id") streetId:String): Observable<Street>

    @GET("streets")
    fun getStreets(@Query("version") version:String?): Observable<StreetsGETResponse>

    /**
     * A null parameter is left out; an empty startAfter or endBefore is still sent as
     * "startAfter=".
     */
    @GET("v2/arts")
    fun getArts(@Query("category") category:String?, @Query("startAfter") startAfter:String?, @Query("endBefore") endBefore:String?, @Query("limit") limit:Int?, @Query("platform") platform:String): Observable<ArtListResponse>

    /**
     * Platform is non-null here, so it is always sent, unlike the nullable version parameters
     * elsewhere.
     */
    @GET("force-version")
    fun getForceVersion(@Query("platform") platform:String): Observable<ForceVersion>

    @GET("matters")
    fun getMatters(@Query("version") version:String?, @Query("category") category:String): Observable<StickersGETResponse>

    @GET("matter-categories")
    fun getMatterCategories(@Query("version") version:String?): Observable<StickerGETResponse>

    /**
     * The response is parsed as a bare list, so the body must be a top-level JSON array rather
     * than an object wrapping one.
     */
    @GET("categories")
    fun getCategories(): Observable<List<Category>>

}
