/*
 * Binds ChallengeArt items into grid cells with a lock tag, a favourite marker and the art image.
 * A null holder makes the whole bind do nothing.
 */
package com.evrarel.jalnonor.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.widget.ArtImageView
import app.util2.StorageHelper

class ChallengeInfoAdapter : BaseQuickAdapter<ChallengeArt, BaseViewHolder>(R.layout.layout_grid_challenge_art_item) {
    override fun convert(helper: BaseViewHolder?, item: ChallengeArt) {
        helper?.apply {
            val tagView = getView<ImageView>(R.id.tag_view)
            tagView?.apply {
                visibility = if (StorageHelper.isArtLocked(item)) View.VISIBLE else View.GONE
                // Only type "advanced" gets ic_full_pad; any other type, null included, gets
                // ic_ad_pad. The tag is visible only when StorageHelper reports the art as locked.
                setImageResource(if (item.type == "advanced") R.drawable.ic_full_pad else R.drawable.ic_ad_pad)
            }
        }

        helper?.apply {
            val favoriteImageView = getView<ImageView>(R.id.favorite_image_view)
            // The marker shows only when drawArt exists and isFavorite is true.
            favoriteImageView?.visibility = if (item.drawArt?.isFavorite == true) View.VISIBLE else View.GONE
        }

        // Padding is turned off only when style is exactly "full"; a null style keeps it.
        helper?.getView<ArtImageView?>(R.id.art_image)?.setIsPadding("full" != item.style)
        helper?.getView<ArtImageView>(R.id.art_image)?.loadArt(item)
    }
}
