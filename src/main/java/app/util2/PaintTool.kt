package app.util2

import app.core.ApplicationProxy

/**
 * The colour screen's two paid tools, the brush and the bucket (named by their ColorMod modes):
 * how many uses of each the user holds, kept in the app's preferences, and the one tool in hand.
 * A tool is taken into hand paid from its count, or given for one use (a watched ad); the
 * screen pays one use for each stroke or fill that colours a cell.
 */
object PaintTool {
    private const val KEY_COUNT = "KEY_PAINT_TOOL_COUNT_"

    /** The tool in hand, null when the plain colour is. */
    var selected: String? = null
        private set

    fun brushMode(): String = "Brush"

    fun bucketMode(): String = "Bucket"

    fun count(mode: String): Int =
        StorageHelper.getIntPref(ApplicationProxy.getApplication(), KEY_COUNT + mode, 0)

    fun add(mode: String, amount: Int) {
        StorageHelper.putPref(ApplicationProxy.getApplication(), KEY_COUNT + mode, count(mode) + amount)
    }

    /** Pays one use of [mode]; false, paying nothing, when none is left. */
    fun spend(mode: String): Boolean {
        val left = count(mode)
        if (left <= 0) return false
        StorageHelper.putPref(ApplicationProxy.getApplication(), KEY_COUNT + mode, left - 1)
        return true
    }

    /**
     * Takes [mode] into hand, putting the other tool down. With [spend] one use is paid at once,
     * and nothing is taken when none is left; without, the use is given. Returns whether it is in
     * hand.
     */
    fun select(mode: String, spend: Boolean): Boolean {
        if (spend && !spend(mode)) return false
        selected = mode
        return true
    }

    /** Puts [mode] down if it is in hand; with [spend] the use it was taken for is paid now. */
    fun deselect(mode: String, spend: Boolean) {
        if (selected == mode) selected = null
        if (spend) spend(mode)
    }
}
