package model

import org.json.JSONObject
import java.nio.ByteBuffer

/**
 * One painted cell of a drawing: the board cell (x, y), the colour painted there (colorIndex, a
 * colour value) and that colour's 1-based id in the art's palette (alpha; 0 or -1 when none).
 * Stored as a 12-byte record (x, y as 16-bit, colour and id as 32-bit, big-endian); the older
 * 8-byte record has no id. Two paths are equal when they are on the same cell, so a list holds
 * one path per cell and a new paint or an erase finds the old one.
 */
class ColorPath(var x: Short, var y: Short, var colorIndex: Int, var alpha: Int) {

    /** Reads a 12-byte record, or an 8-byte one when newFormat is false. */
    constructor(bytes: List<Byte>, newFormat: Boolean) : this(0, 0, 0, 0) {
        val buffer = ByteBuffer.wrap(bytes.toByteArray())
        x = buffer.short
        y = buffer.short
        colorIndex = buffer.int
        if (newFormat) alpha = buffer.int
    }

    /** Reads the JSON form of the old text paths: {"x", "y", "color", "index"}. */
    constructor(json: JSONObject) : this(
        json.optInt(KEY_X).toShort(), json.optInt(KEY_Y).toShort(),
        json.optInt(KEY_COLOR), json.optInt(KEY_INDEX)
    )

    /** The 12-byte record. */
    val bytes: List<Byte>
        get() = ByteBuffer.allocate(12).putShort(x).putShort(y).putInt(colorIndex).putInt(alpha).array().toList()

    fun x() = x
    fun y() = y
    fun column() = x
    fun row() = y
    fun color() = colorIndex
    fun setColor(color: Int) { colorIndex = color }
    fun index() = alpha
    fun setIndex(index: Int) { alpha = index }

    override fun equals(other: Any?): Boolean = other is ColorPath && other.x == x && other.y == y

    override fun hashCode(): Int = x * 31 + y

    companion object {
        const val KEY_X = "x"
        const val KEY_Y = "y"
        const val KEY_COLOR = "color"
        const val KEY_INDEX = "index"
    }
}
