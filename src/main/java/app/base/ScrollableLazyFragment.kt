/*
 * Lazy-loading base whose subclasses must also implement onScrolled with a callback.
 */
package app.base

abstract class ScrollableLazyFragment : LazyLoadFragment() {
	abstract fun onScrolled(scrolled: () -> Unit)
}
