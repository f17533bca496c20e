package network

import c2.n_2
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
     * Paths have no leading "/"; one would resolve from the host root and drop the /api/ segment.
     * Path values are URL-encoded.
     */
    @GET("day-arts/{date}")
    fun getDayArt(@Path("date") day:String): n_2<DayArt>

    @GET("challenges/{id}")
    fun getChallenge(@Path("id") challengeId:String): n_2<Challenge>

    @GET("v2/challenges")
    fun getV2Challenges(@Query("version") version:String): n_2<V2ChallengesGETResponse>

    @GET("streets/{id}")
    fun getStreet(@Path("id") streetId:String): n_2<Street>

    @GET("streets")
    fun getStreets(@Query("version") version:String): n_2<StreetsGETResponse>

    /**
     * A null limit leaves the parameter out; an empty startAfter or endBefore is still sent as
     * "startAfter=".
     */
    @GET("v2/arts")
    fun getArts(@Query("category") category:String, @Query("startAfter") startAfter:String, @Query("endBefore") endBefore:String, @Query("limit") limit:Int?, @Query("platform") platform:String): n_2<ArtListResponse>

    @GET("force-version")
    fun getForceVersion(@Query("platform") platform:String): n_2<ForceVersion>

    @GET("matters")
    fun getMatters(@Query("version") version:String, @Query("category") category:String): n_2<StickersGETResponse>

    @GET("matter-categories")
    fun getMatterCategories(@Query("version") version:String): n_2<StickerGETResponse>

    /**
     * The response body must be a JSON array.
     */
    @GET("categories")
    fun getCategories(): n_2<List<Category>>

}
