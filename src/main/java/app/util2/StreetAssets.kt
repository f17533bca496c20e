package app.util2

abstract class StreetAssets {
    companion object {
        val assetBase = "file:///android_asset/"
        val streetsPath = "streets/"

        fun buildAssetPath(assetsName: String): String {
            return "$assetBase$streetsPath$assetsName"
        }
    }
}
