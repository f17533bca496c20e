package fragment

/** A screen that sets its own status-bar look (CreateArtActivity). */
interface StatusBarStyleHost {
    fun applyStatusBarStyle()
}
