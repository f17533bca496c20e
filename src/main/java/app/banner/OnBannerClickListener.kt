package app.banner

/**
 * Told which page of the home Banner was tapped (0-based, in the order of setImages).
 */
interface OnBannerClickListener {
    fun onBannerClick(position: Int)
}
