/*
 * Replaces Glide's default GlideUrl-to-InputStream loader so that image URLs are fetched through
 * OkHttp.
 */
package com.evrarel.jalnonor.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

class CustomGlideModule: AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace, not append, so this loader takes the place of the default one for every
        // GlideUrl model.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
    }

}
