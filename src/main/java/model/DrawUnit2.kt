package model

/**
 * One cell of the colour-by-number board at column [x], row [y]: its gray shade, the colour it
 * asks for and that colour's 1-based id ([index]; 0 for a cell that takes no paint). fill records
 * the colour painted on it, reset clears it.
 */
class DrawUnit2(val x: Int, val y: Int, val gray: Int, val color: Int, val index: Int) {
    var fillColor: Int? = null
        private set

    /** The street screen's names: the colour the cell asks for (state, colorIndex) and its id. */
    val state: Int get() = color
    val colorIndex: Int get() = color
    val alpha: Int get() = index

    fun x(): Int = x

    fun y(): Int = y

    fun color(): Int = color

    fun index(): Int = index

    fun isEnabled(): Boolean = index > 0

    fun isCorrect(): Boolean = fillColor == color

    fun fill(color: Int, index: Int) {
        fillColor = color
    }

    fun reset() {
        fillColor = null
    }
}
