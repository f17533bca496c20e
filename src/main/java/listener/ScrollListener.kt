package listener

/**
 * Told how far the gallery header has scrolled: GalleryFragment reports its AppBarLayout offset
 * (as dy, 0 when expanded) to the "all" tab, whose art header follows it.
 */
interface ScrollListener {
    fun onScrolled(dx: Int, dy: Int, sx: Int, sy: Int)
}
