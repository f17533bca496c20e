package model

import com.google.gson.annotations.SerializedName

/**
 * One app of the more-apps config (AppStoreActivity's list and banner carousel). isInstalled is
 * not part of the config: AppRepository sets it from this device.
 */
class AppInfo(
    @SerializedName("packageName") val packageName: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("iconUrl") val iconUrl: String? = null,
    /** The banner picture; apps without one stay out of the carousel. */
    @SerializedName("photoUrl") val photoUrl: String? = null,
) {
    @Transient
    var isInstalled = false
}
