package app.animation

import model.ColorMod
import model.DrawUnit

/**
 * What the create-art board (drawboard.CreateBoardView) tells its screen: cells filled by a
 * touch, zoom changes, and the pans and zooms that the sticker layer follows.
 */
interface BoardCallback {
    /** The board's scale changed; minScale is the fit-to-screen scale. */
    fun onScaleChanged(scale: Float, minScale: Float)

    /** A touch filled cells with the current colour mode; fillUnit is the touched cell. */
    fun onUnitsFilled(units: Array<Array<DrawUnit>>, colorMod: ColorMod, fillUnit: DrawUnit?)

    /** A pan or zoom gesture ended. */
    fun onTransformEnd()

    /** The board moved by (tx, ty) px. */
    fun onTranslate(tx: Float, ty: Float)

    /** The board zoomed by scaleRatio about (centerWorldX, centerWorldY); v is the new scale. */
    fun onScale(v: Float, scaleRatio: Float, centerWorldX: Float, centerWorldY: Float)

    /** One cell now measures gridSize px on screen. */
    fun onGridSizeChanged(gridSize: Float)
}
