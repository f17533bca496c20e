package callback

import model.DrawUnit
import model.DrawUnit2

/**
 * Told about each board unit as it is built, with its cell (x, y) and colour: BoardPainter calls
 * onUnit, PixelEditor onUnitCreated (each board version has its own unit class). Both do nothing
 * unless overridden.
 */
interface UnitCallback {
    fun onUnit(unit: DrawUnit2, x: Int, y: Int, color: Int) {}

    fun onUnitCreated(unit: DrawUnit, x: Int, y: Int, color: Int) {}
}
