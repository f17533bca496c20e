/*
 * Binds stickers into grid cells by loading each sticker's image at the adapter's fixed item size.
 * Binding first marks the sticker clickable and shows the image fully opaque. The loader's first
 * callback then stores a width and height on the sticker, and the second dims the image, shows the
 * loading view and marks the sticker unclickable.
 */
package com.evrarel.jalnonor.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.StickerArt
import com.evrarel.jalnonor.widget.StickerImageView

class StickerAdapter(size: Int) : BaseQuickAdapter<StickerArt, BaseViewHolder>(R.layout.layout_grid_sticker_item) {
    private val itemWidth = size

    override fun convert(helper: BaseViewHolder, item: StickerArt) {
        item.isStickerClick = true

        fun applySize(art: StickerArt, width: Int, height: Int) {
            art.width = width
            art.height = height
        }

        fun resetSticker(helper: BaseViewHolder, art: StickerArt) {
            helper.getView<ImageView>(R.id.loading_view).visibility = View.VISIBLE
            helper.getView<StickerImageView>(R.id.art_image).alpha = 0.6f
            art.isStickerClick = false
        }

        // These resets come before loading because a recycled holder may still be dimmed, with its
        // loading view shown, from an earlier sticker.
        helper.getView<ImageView>(R.id.loading_view).visibility = View.GONE
        helper.getView<StickerImageView>(R.id.art_image).alpha = 1f
        // A null imageUrl is passed to the loader as an empty string.
        helper.getView<StickerImageView>(R.id.art_image).loadUrl(
            item.imageUrl ?: "",
            itemWidth,
            { width, height -> applySize(item, width, height) },
            { resetSticker(helper, item) })
    }
}
