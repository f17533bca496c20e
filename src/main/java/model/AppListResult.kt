package model

import com.google.gson.annotations.SerializedName

/**
 * The more-apps config, as served at AppLauncher.getConfigUrl: the carousel's auto-scroll delay
 * (ms) and the apps, in list order.
 */
class AppListResult(
    @SerializedName("delay") private val delayMillis: Long = 4000L,
    @SerializedName("apps") private val list: List<AppInfo>? = null,
) {
    fun delay(): Long = delayMillis

    /** Every app, for the list. */
    fun items(): List<AppInfo> = list.orEmpty()

    /** The apps that have a banner picture, for the carousel. */
    fun apps(): ArrayList<AppInfo> = ArrayList(items().filter { !it.photoUrl.isNullOrEmpty() })
}
