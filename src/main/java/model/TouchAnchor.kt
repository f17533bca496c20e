package model

import android.graphics.Point

/** The board cell a touch falls on (x column, y row); null or -1 when it is off the board. */
class TouchAnchor(var point: Point? = null)
