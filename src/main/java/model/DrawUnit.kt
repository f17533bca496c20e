package model

/**
 * One cell of the free-drawing board at column [x], row [y]. It shows one colour, 0 for an empty
 * cell; reset brings back the colour it was built with.
 */
class DrawUnit(val x: Int, val y: Int, private var color: Int, private val originColor: Int) {

    fun column(): Int = x

    fun row(): Int = y

    fun currentColor(): Int = color

    fun applyColor(color: Int) {
        this.color = color
    }

    fun clearColor() {
        color = 0
    }

    fun reset() {
        color = originColor
    }

    fun isPainted(): Boolean = color != 0
}
