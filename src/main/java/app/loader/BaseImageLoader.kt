package app.loader

import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * How the home Banner makes and fills its pages: createView gives one page view, loadInto shows
 * the image at path in it.
 */
abstract class BaseImageLoader {

    open fun createImageView(context: Context): ImageView {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    abstract fun loadInto(context: Context, path: Any?, view: View)

    abstract fun createView(context: Context): View
}
