package network.myart

import event.AdvertAction

/**
 * Posted under "HOMEPAGE_REQ_SUCCESS" each time a load of the home list ends (also after a
 * failure), with the home loader's arts; the "all" gallery tab then shows them.
 */
class HomepageLoadedEvent(val items: MutableList<Any>, val isLoadMore: Boolean): AdvertAction
