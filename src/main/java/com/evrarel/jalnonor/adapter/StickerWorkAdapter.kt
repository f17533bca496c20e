/*
 * Shows a user's arts as stickers. Each bind sets the item's isStickerClick flag, clears the
 * loading look and asks StickerImageView to load the art at stickerSize. The load call takes three
 * callbacks: the first stores the reported size on the item, the second does nothing, and the
 * third puts back the loading look and clears the click flag. A tag icon appears only on locked
 * arts, and its drawable depends on whether the type is "advanced".
 */
package com.evrarel.jalnonor.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.widget.StickerImageView
import app.util2.StorageHelper

class StickerWorkAdapter(
    private val stickerSize: Int
) : BaseQuickAdapter<MyArt, BaseViewHolder>(R.layout.item_my_work_sticker) {

    override fun convert(holder: BaseViewHolder, item: MyArt) {
        // Set on every bind because items and views are reused. Only resetSticker clears it again.
        item.isStickerClick = true
        holder.getView<ImageView>(R.id.img_loading).visibility = View.GONE
        holder.getView<StickerImageView>(R.id.img_art).alpha = 1F
        holder.getView<StickerImageView>(R.id.img_art).loadArt(
            item,
            stickerSize,
            { w, h -> setArtSize(item, w, h) },
            { ignoreClick() },
            { resetSticker(holder, item) })

        holder.getView<ImageView>(R.id.img_tag)?.apply {
            // Both visibility and image are set on every bind, so a recycled view never keeps a
            // stale tag.
            visibility = if (!StorageHelper.isArtLocked(item)) View.GONE else View.VISIBLE
            setImageResource(
                if (item.type == "advanced") {
                    R.drawable.ic_tag_proed
                } else {
                    R.drawable.ic_tag_color
                }
            )
        }
    }

    private fun setArtSize(item: MyArt, w: Int, h: Int) {
        item.width = w
        item.height = h
    }

    /**
     * Dims the sticker to 60% and shows the loading icon. convert restores both on the next bind.
     */
    private fun resetSticker(holder: BaseViewHolder, item: MyArt) {
        holder.getView<ImageView>(R.id.img_loading).visibility = View.VISIBLE
        holder.getView<StickerImageView>(R.id.img_art).alpha = 0.6F
        item.isStickerClick = false
    }

    private fun ignoreClick() {

    }

}
