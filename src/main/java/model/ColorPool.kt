package model

import java.nio.ByteBuffer

/**
 * One palette entry of a skinned art: the colour and gray a cell of the original colour shows
 * (skinColor, skinGray) and the colour and gray it is painted and checked with (color, gray).
 * Stored as a 16-byte record of four big-endian 32-bit values in that order.
 */
class ColorPool(val skinColor: Int, val skinGray: Int, val color: Int, val gray: Int) {

    /** Reads a 16-byte record. */
    constructor(bytes: List<Byte>) : this(ByteBuffer.wrap(bytes.toByteArray()))

    private constructor(buffer: ByteBuffer) : this(buffer.int, buffer.int, buffer.int, buffer.int)

    /** The 16-byte record. */
    val bytes: List<Byte>
        get() = ByteBuffer.allocate(16).putInt(skinColor).putInt(skinGray).putInt(color).putInt(gray).array().toList()

    fun skinColor() = skinColor
    fun skinGray() = skinGray
    fun color() = color
    fun gray() = gray
}
