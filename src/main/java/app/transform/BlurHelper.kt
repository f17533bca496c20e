/*
 * Blurs a bitmap with the RenderScript blur intrinsic and returns the same instance; each call
 * creates and destroys its own RenderScript context and allocations.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurHelper {
    @Suppress("DEPRECATION")
    fun blur(bitmap: Bitmap, radius: Float, context: Context): Bitmap {
        val rs: RenderScript = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, bitmap)
        val output = Allocation.createTyped(rs, input.type)
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
            setRadius(radius)
            setInput(input)
            forEach(output)
        }
        // The blurred output is written back over the input bitmap, so the caller's pixels change.
        output.copyTo(bitmap)
        input.destroy()
        output.destroy()
        script.destroy()
        rs.destroy()
        return bitmap
    }
}
