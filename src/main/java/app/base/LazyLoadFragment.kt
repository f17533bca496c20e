/*
 * Defers loadData until the view exists (onActivityCreated) and the user-visible hint is true,
 * then runs it once per view lifetime. onDestroyView clears both flags.
 */
package app.base

import android.os.Bundle

abstract class LazyLoadFragment : LoadingFragment() {

    private var viewCreated: Boolean = false
    private var dataLoaded: Boolean = false


    private fun tryLoadData() {
        // Requiring all three conditions means the hint arriving early or late triggers loading
        // only once.
        if (viewCreated && !dataLoaded && userVisibleHint) {
            loadData()
            dataLoaded = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewCreated = true
        tryLoadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataLoaded = false
        viewCreated = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            tryLoadData()
        } else {
            onUserHidden()
        }
    }

    protected open fun onUserHidden() {

    }

    protected abstract fun loadData()
}
