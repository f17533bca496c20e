/*
 * Works out how to fit a board into a view: the scale is the smaller of the height and width
 * ratios, and the offset centres the scaled board. For example, a 100x50 view and a 10x10 board
 * give scale 5 and offset (25, 0).
 */
package com.evrarel.jalnonor.drawboard

import android.graphics.PointF
import kotlin.math.min

abstract class PixelBoardUtils {

    companion object Companion {

        fun fitScale(viewWidth: Float, viewHeight: Float, boardWidth: Float, boardHeight: Float): Float = min(
            viewHeight / boardHeight,
            viewWidth / boardWidth
        )

        fun fitScaleInt(viewWidth: Float, viewHeight: Float, boardWidth: Int, boardHeight: Int): Float =
            min(viewHeight / boardHeight, viewWidth / boardWidth)

        fun centerOffset(viewWidth: Float, viewHeight: Float, scale: Float, boardWidth: Int, boardHeight: Int): PointF =
            PointF(
                (viewWidth - scale * boardWidth) / 2f,
                (viewHeight - boardHeight * scale) / 2f
            )

    }

}
