/*
 * Adapts Glide to BaseImageLoader: createView supplies an ImageView, and loadInto loads a path
 * into it with one placeholder used both while loading and on error.
 */
package app.transform

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.loader.BaseImageLoader
import com.bumptech.glide.request.RequestOptions
import com.evrarel.jalnonor.R

class GlideImageLoader : BaseImageLoader() {
    fun loadImage(context: Context, path: Any, imageView: ImageView) {
        val options = RequestOptions().placeholder(R.drawable.default_placeholder).error(R.drawable.default_placeholder)

        // Returns before Glide.with so no load starts for an Activity that is already finishing.
        if (context is Activity && context.isFinishing) return

        com.bumptech.glide.Glide.with(context)
                .load(path)
                .apply(options)
                .into(imageView)
    }

    override fun createImageView(context: Context): ImageView {
        return super.createImageView(context)
    }

    override fun loadInto(
        context: Context,
        path: Any?,
        view: View
    ) {
        // A null path throws here, and a view other than an ImageView fails the cast, so pass
        // views made by createView.
        loadImage(context, path!!, view as ImageView)
    }

    override fun createView(context: Context): View {
        return createImageView(context)
    }
}
