package jalnonor.ui

import com.evrarel.jalnonor.R

/**
 * The load-more row of the art lists (MyArtFragment): a spinner while the next page loads, a
 * tap-to-retry text after a failure, and an end text when the adapter is told to keep the row.
 */
open class LoadMoreView : com.chad.library.adapter.base.loadmore.LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
