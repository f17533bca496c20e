package com.evrarel.jalnonor.drawboard

import android.content.Context
import android.util.AttributeSet

/**
 * The create-art board under its older name (DrawPanelBinding's board, the board StrawView can be
 * given with setDrawingBoardView): it reads a cell's colour as getColorAt.
 */
class DrawingBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CreateBoardView(context, attrs, defStyleAttr) {

    /** The colour of the cell under the view point (x, y); 0 for a blank cell or off the picture. */
    fun getColorAt(x: Float, y: Float): Int = getUnitColorAt(x, y)
}
