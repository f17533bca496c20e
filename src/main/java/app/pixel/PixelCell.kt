package app.pixel

import android.graphics.Color

/**
 * One cell of a pixel-art grid: its column x, row y and the colour sampled for it. A fully
 * transparent cell is not drawn.
 */
class PixelCell(val x: Int, val y: Int, val color: Int) {
    val isVisible: Boolean
        get() = Color.alpha(color) != 0
}
