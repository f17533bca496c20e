/*
 * Binds Art items into grid cells with a lock tag, a padding choice, a favourite marker, the art
 * image, and a "new" tag whose width is the itemWidth given at construction.
 */
package com.evrarel.jalnonor.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.widget.ArtImageView
import app.util2.StorageHelper

class GalleryAdapter(private val itemWidth: Int)
    : BaseQuickAdapter<Art, BaseViewHolder>(R.layout.layout_grid_art_item) {
    override fun convert(helper: BaseViewHolder, item: Art) {
        helper.getView<ImageView>(R.id.tag_view).apply {
            visibility = if (StorageHelper.isArtLocked(item)) View.VISIBLE else View.GONE
            // Here the test is for "subscription": that type gets ic_ad_pad, and every other type,
            // null included, gets ic_full_pad.
            setImageResource(if (item.type == "subscription") R.drawable.ic_ad_pad else R.drawable.ic_full_pad)
        }
        helper.getView<ArtImageView>(R.id.art_image).setIsPadding("full" != item.style)
        helper.getView<ImageView?>(R.id.favorite_image_view)?.apply {
            visibility = if (item.drawArt?.isFavorite == true) View.VISIBLE else View.GONE
        }
        // A null or empty imageUrl skips loadArt, so the cell keeps whatever image its view
        // already held.
        if (!item.imageUrl.isNullOrEmpty()) {
            helper.getView<ArtImageView>(R.id.art_image).loadArt(item)
        }

        helper.getView<TextView?>(R.id.new_tag_view)?.apply {
            visibility = if (item.isNewTag()) View.VISIBLE else View.GONE
            val layoutParams = layoutParams
            // The width is set here for any itemWidth, including zero or less.
            layoutParams.width = itemWidth
        }
    }
}
