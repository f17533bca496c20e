package app.ui

/**
 * What the main screen does for the pages it holds (the gallery's header buttons).
 */
interface MainCallbacks {
    fun closeDrawer()

    fun openStore()
}
