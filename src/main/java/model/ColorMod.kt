package model

/**
 * The board's tool: mode "None", "Color" (one cell), "Move", "Bucket", "Brush" or "Eraser", with
 * the colour and its 1-based palette index (0 = none). Equal when mode, colour and index are.
 */
data class ColorMod(val mode: String = "Color", var color: Int = 0, var index: Int = 0) {

    constructor(color: Int, index: Int) : this("Color", color, index)

    fun isColor(): Boolean = mode == "Color"

    fun isMove(): Boolean = mode == "Move"

    fun isBucket(): Boolean = mode == "Bucket"

    fun isBrush(): Boolean = mode == "Brush"

    fun isEraser(): Boolean = mode == "Eraser"

    fun hasColorIndex(): Boolean = index > 0

    fun update(color: Int, index: Int) {
        this.color = color
        this.index = index
    }
}
