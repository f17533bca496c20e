package app.raldator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import app.raldator.DotLayer.DotShape
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Object responsible for rendering dot-art from a bitmap and a given list of layers.
 */
object Pointillizer {
    /**
     * A square of side diameter / √2 turned 45° has a diagonal equal to the diameter; a diameter
     * of 16 gives a side of about 11.31.
     */
    private val SQRT_2 = sqrt(2.0).toFloat()

    /**
     * Pick a color off a bitmap.
     *
     * @param bitmap Bitmap to pick color off.
     * @param xCoord X coordinate on the bitmap.
     * @param yCoord Y coordinate on the bitmap.
     * @param layer Layer asking for the color.
     * @return ARGB color integer resulting from the pick.
     */
    private fun pickColor(bitmap: Bitmap, xCoord: Int, yCoord: Int, layer: DotLayer): Int {
        val pixel = bitmap.getPixel(xCoord, yCoord)
        val color =
            if (layer.isDominantColor()) {
                // Look for the dominant color within the dot's area
                val colors = HashMap<Int, Int>(100)

                // The window reaches spacing pixels either side of the point and is clipped to the
                // bitmap; spacing 16 at x 5 scans x from 0 to 20.
                var x = max(0f, xCoord.toFloat() - layer.getSpacing()).toInt()
                val x1 = min(bitmap.width.toFloat(), xCoord.toFloat() + layer.getSpacing())
                while (x < x1) {
                    var y = max(0f, yCoord.toFloat() - layer.getSpacing()).toInt()
                    val y1 = min(bitmap.height.toFloat(), yCoord.toFloat() + layer.getSpacing())
                    while (y < y1) {
                        val c = bitmap.getPixel(x, y)
                        // Occurrences of each exact ARGB value are counted.
                        val count = if (colors.containsKey(c)) colors[c] else 0
                        colors[c] = if (count != null) count + 1 else 1
                        y++
                    }
                    x++
                }

                // Determine the most common color
                var winningColor: Int? = null
                var winningCount: Int? = null

                // Only a strictly larger count takes over, so a tie goes to whichever color the
                // map yields first, and HashMap order does not follow pixel position.
                for ((color, count) in colors.entries) {
                    @Suppress("SENSELESS_COMPARISON")
                    if (winningCount != null && count <= winningCount)
                        continue
                    winningColor = color

                    winningCount = count
                }
                // The window holds the centre pixel whenever spacing is positive, so a winner
                // exists.
                winningColor!!
            } else {
                // Pick it straight from the source image
                pixel
            }

        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)

        // The source alpha is scaled by the layer's alpha; e.g. 200 with 0.5 gives 100, truncated
        // toward zero.
        val a = Color.alpha(color) * layer.getAlpha()

        return Color.argb(a.toInt(), r, g, b)
    }

    /**
     * Render dot-art on an identical destination bitmap.
     *
     * @param input Source bitmap.
     * @param layers Layers defining the dots' aspect and position.
     *
     * @return Bitmap with dot-art.
     */
    fun render(input: Bitmap, vararg layers: DotLayer): Bitmap {
        // The output matches the input size, so with no crops the dots land one to one.
        val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        this.renderInto(input, output, *layers)
        return output
    }

    /**
     * Render dot-art on a destination bitmap.
     *
     * @param input Source bitmap.
     * @param output Destination bitmap.
     * @param layers Layers defining the dots' aspect and position.
     */
    fun renderInto(input: Bitmap, output: Bitmap, vararg layers: DotLayer) {
        this.renderCropped(input, null, output, *layers)
    }

    fun renderRegion(
        input: Bitmap,
        inputCrop: Rect?,
        output: Bitmap,
        outputCrop: Rect?,
        vararg layers: DotLayer
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

        // Canvas needs a mutable output bitmap.
        val canvas = Canvas(output)

        // A null output crop means the whole output bitmap.
        val okOutputCrop = outputCrop ?: Rect(0, 0, output.width, output.height)
        this.drawLayers(input, inputCrop, canvas, okOutputCrop, paint, *layers)
    }

    fun renderCropped(input: Bitmap, inputCrop: Rect?, output: Bitmap, vararg layers: DotLayer) {
        this.renderRegion(input, inputCrop, output, null, *layers)
    }

    /**
     * Render dot-art on a Canvas.
     * Positioning will be set using clipRect and scale while painting is translated,
     * and will be reset back after exiting.
     *
     * @param input Source bitmap.
     * @param inputCrop Cropping Rect for the source. Can be null, which means no cropping.
     * @param canvas Canvas to draw dots on.
     * @param outputCrop Corners of the destination Canvas.
     * @param paint Painting style.
     * @param layers Layers defining the dots' aspect and position.
     */
    fun drawLayers(
        input: Bitmap,
        inputCrop: Rect?,
        canvas: Canvas,
        outputCrop: Rect,
        paint: Paint,
        vararg layers: DotLayer
    ) {
        val inputWidth = if (inputCrop != null) inputCrop.width() else input.width
        val inputHeight = if (inputCrop != null) inputCrop.height() else input.height

        val sectionTopLeftX: Int = if (inputCrop != null) inputCrop.left else 0
        val sectionTopLeftY: Int = if (inputCrop != null) inputCrop.top else 0

        val outputWidth = outputCrop.width().toFloat()
        val inputWidthFloat = inputWidth.toFloat()
        val outputHeight = outputCrop.height().toFloat()
        val inputHeightFloat = inputHeight.toFloat()

        // This pairs with the final restore, so the clip, translation and scale do not reach the
        // caller's canvas.
        canvas.save()
        canvas.clipRect(outputCrop)

        canvas.translate(outputCrop.left.toFloat(), outputCrop.top.toFloat())
        // Dots are laid out in input-crop pixels and scaled onto the output crop; a 100×50 crop
        // drawn into 200×200 scales by 2 and 4.
        canvas.scale(outputWidth / inputWidthFloat, outputHeight / inputHeightFloat)

        for (layer in layers) {
            // Without a diameter each dot is as wide as the spacing.
            val diameter = layer.getDiameter() ?: layer.getSpacing() ?: 16f
            // Centres sit at (c - 0.5) × spacing with c running from 0 to columns inclusive. A
            // width of 100 and spacing 16 give 7 columns and centres from -8 to 104, so dots cover
            // both edges.
            val columns = (inputWidthFloat / layer.getSpacing() + 1).toInt()
            val rows = (inputHeightFloat / layer.getSpacing() + 1).toInt()

            val radius = diameter / 2

            // rotated 45deg
            val dg = diameter / SQRT_2
            val dgr = dg / 2

            var r = 0
            while (r <= rows) {
                val y = layer.getOffsetY() + layer.getSpacing() * (r - 0.5f)
                // Centres outside the crop sample the nearest edge pixel, while the dot itself is
                // cut by the clip.
                val yc = max(min(y, (inputHeight - 1).toFloat()), 0f)
                // Adding the crop origin reads the color from the full source bitmap.
                val yi = (sectionTopLeftY + yc).toInt()

                var c = 0
                while (c <= columns) {
                    val x = layer.getOffsetX() + layer.getSpacing() * (c - 0.5f)
                    val xc = max(min(x, (inputWidth - 1).toFloat()), 0f)
                    val xi = (sectionTopLeftX + xc).toInt()

                    paint.color = pickColor(input, xi, yi, layer)

                    when (layer.getShape()) {
                        DotShape.Circle -> {
                            canvas.drawCircle(x, y, radius, paint)
                        }
                        DotShape.Square -> {
                            canvas.drawRect(
                                x - radius,
                                y - radius,
                                x + radius,
                                y + radius,
                                paint
                            )
                        }
                        DotShape.Diamond -> {
                            // The rotation is made about the dot centre and undone for each dot,
                            // so it does not build up.
                            canvas.save()
                            canvas.translate(x, y)
                            canvas.rotate(45f)
                            canvas.drawRect(-dgr, -dgr, dgr, dgr, paint)
                            canvas.restore()
                        }
                    }

                    c++
                }
                r++
            }
        }

        canvas.restore()
    }
}
