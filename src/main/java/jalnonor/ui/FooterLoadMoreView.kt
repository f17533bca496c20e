package jalnonor.ui

/**
 * The load-more row of MyArtFragment3, shown under that list's footer; the same row as
 * [LoadMoreView].
 */
class FooterLoadMoreView : LoadMoreView()
