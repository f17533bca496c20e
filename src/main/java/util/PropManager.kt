package util

import app.util2.PaintTool

/**
 * Credits the user's props, the brush and bucket uses that the colour screen spends (their counts
 * are kept by PaintTool). The share reward adds to them.
 */
object PropManager {

    fun addBrush(count: Int) = PaintTool.add(PaintTool.brushMode(), count)

    fun addBucket(count: Int) = PaintTool.add(PaintTool.bucketMode(), count)
}
