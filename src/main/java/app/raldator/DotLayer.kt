package app.raldator

/**
 * Class used to define how a dot layer should be drawn.
 * [Builder] is used to create instances.
 */
@Suppress("unused")
class DotLayer private constructor(private var shape: DotShape) {
    /**
     * Enum of available shapes for a DotLayer.
     */
    enum class DotShape {
        Circle, Diamond, Square
    }

    private var useDominantColor = false

    /**
     * Null makes the renderer use the spacing as the diameter.
     */
    private var diameter: Float? = null

    /**
     * This is the pixel distance between dot centres, and also the half-width of the
     * dominant-color window.
     */
    private var spacing = 16F

    /**
     * Each picked color's alpha is multiplied by this; 1 keeps the source alpha.
     */
    private var alpha = 1F

    /**
     * This shifts every dot centre, in input pixels, before sampling.
     */
    private var offsetX = 0F

    private var offsetY = 0F

    fun getAlpha(): Float {
        return this.alpha
    }

    fun isDominantColor(): Boolean {
        return this.useDominantColor
    }

    fun getOffsetX(): Float {
        return this.offsetX
    }

    fun getOffsetY(): Float {
        return this.offsetY
    }

    fun getSpacing(): Float {
        return this.spacing
    }

    fun getShape(): DotShape {
        return this.shape
    }

    fun getDiameter(): Float? {
        return this.diameter
    }

    /**
     * Set spacing between dots.
     *
     * @param space Pixel distance between dots.
     */
    fun setSpacing(space: Float) {
        this.spacing = space
    }

    /**
     * Set the diameter of the dots.
     *
     * @param diameter Pixel diameter of the dots.
     */
    fun setDiameter(diameter: Float?) {
        this.diameter = diameter
    }

    class Builder(shape: DotShape) {
        private val layer: DotLayer = DotLayer(shape)

        /**
         * Build final DotLayer instance.
         *
         * @return Build DotLayer instance.
         */
        fun build(): DotLayer {
            // The same instance is returned each time, so builder calls made after build still
            // change that layer.
            return this.layer
        }

        /**
         * Set spacing between dots.
         *
         * @param distance Pixel distance between dots.
         * @return Set of methods to build the layer.
         */
        fun setSpacing(distance: Float): Builder {
            this.layer.setSpacing(distance)
            return this
        }

        /**
         * Set dot diameter.
         *
         * @param diameter Dot diameter in pixels.
         * @return Set of methods to build the layer.
         */
        fun setDiameter(diameter: Float): Builder {
            this.layer.setDiameter(diameter)
            return this
        }
    }
}
