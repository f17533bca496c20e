/*
 * Binds Challenge items into grid cells: a two-colour gradient overlay, a translucent shadow
 * colour, a cover image, a completed-over-total count and a "new" tag. The itemWidth given at
 * construction becomes the tag's width, but a value of zero or less leaves the layout's own width.
 */
package com.evrarel.jalnonor.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.OverlayImageView
import com.evrarel.jalnonor.widget.ShadowLayoutChallenge

class ChallengeAdapter(private val itemWidth: Int)
        : BaseQuickAdapter<Challenge, ChallengeAdapter.ViewHolder>(R.layout.layout_grid_challenge_item) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView), View.OnClickListener {
        val overlayImage = itemView.findViewById<OverlayImageView>(R.id.overlay_image)
        val artImage = itemView.findViewById<ArtImageView>(R.id.art_image)
        val artCountText = itemView.findViewById<TextView>(R.id.art_count_text)
        val completeCountText = itemView.findViewById<TextView>(R.id.complete_count_text)
        val newTagView = itemView.findViewById<TextView>(R.id.new_tag_view)
        val shadowLayout = itemView.findViewById<ShadowLayoutChallenge>(R.id.shadow_layout)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {

        }
    }

    override fun convert(holder: ViewHolder, challenge: Challenge) {
        // The gradient needs at least two colours and uses only the first two. With fewer, the
        // overlay is not set, and a null element among the first two throws NullPointerException.
        if (challenge.bgColors != null && challenge.bgColors!!.size >= 2) {
            holder.overlayImage.setImageDrawable(holder.overlayImage.createGradientDrawable(challenge.bgColors!![0]!!, challenge.bgColors!![1]!!))
        }

        if (!challenge.shadowColor.isNullOrEmpty()) {
            // Inserting "59" after the '#' adds an alpha byte, so "#FF8800" becomes "#59FF8800",
            // the same colour at alpha 0x59 out of 0xFF. The input must be "#RRGGBB"; one that
            // already has alpha becomes ten hex digits, and parseColor throws on it.
            val color = challenge.shadowColor?.replace("#", "#59")
            color?.run {
                holder.shadowLayout.setShadowColor(Color.parseColor(this))
            }
        }

        if (!challenge.coverImageUrl.isNullOrEmpty()) {
            holder.artImage.setIsPadding(false)
            holder.artImage.setIsSquare(false)
            holder.artImage.loadUrl(challenge.coverImageUrl!!)
        }

        val completeCount = challenge.getCompleteCount()
        // A challenge with no arts list counts as 0. For example, 3 completed of 10 arts shows "3"
        // beside "/10".
        val totalCount = challenge.arts?.size ?: 0

        holder.artCountText.text = "/$totalCount"
        holder.completeCountText.text = completeCount.toString()
        holder.newTagView.visibility = if (challenge.isNewTag()) View.VISIBLE else View.GONE

        val layoutParams = holder.newTagView.layoutParams
        if (itemWidth > 0) {
            layoutParams.width = itemWidth
        }
    }
}
