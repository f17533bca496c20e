package com.evrarel.jalnonor.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.ChallengeConstraintView
import com.evrarel.jalnonor.widget.OverlayImageView
import com.evrarel.jalnonor.widget.CircleProgressBar
import util.ViewUtils

/**
 * Detail list of challenges with their index; the first two rows are pushed further down.
 */
class FaChallengeAdapter : BaseQuickAdapter<Challenge, FaChallengeAdapter.ViewHolder>(R.layout.layout_challenge_detail) {

    /**
     * Margins are converted from dp to pixels once, at construction.
     */
    private var horizontalMargin = ViewUtils.dpToPx(32)
    private var firstTopMargin = ViewUtils.dpToPx(80)
    private var secondTopMargin = ViewUtils.dpToPx(200)

    override fun convert(holder: ViewHolder, challenge: Challenge) {
        // Position 0 gets an 80dp top margin and position 1 gets 200dp; other positions get the
        // layout's own margins back, as a recycled holder may carry either.
        when (holder.layoutPosition) {
            0 -> {
                // The cast requires art_image to sit in a ConstraintLayout, and reassigning
                // layoutParams applies the new margins.
                val layoutParams = holder.artImage.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(horizontalMargin, firstTopMargin, horizontalMargin, 0)
                holder.artImage.layoutParams = layoutParams
            }
            1 -> {
                val layoutParams = holder.artImage.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(horizontalMargin, secondTopMargin, horizontalMargin, 0)
                holder.artImage.layoutParams = layoutParams
            }
            else -> {
                val layoutParams = holder.artImage.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                holder.artImage.layoutParams = layoutParams
            }
        }

        if (challenge.bgColors != null && challenge.bgColors!!.size >= 2) {
            holder.getClickListener()
            holder.getClickListener()
            val startColor = challenge.bgColors!![0]!!
            val endColor = challenge.bgColors!![1]!!
            holder.overlayImage.setImageDrawable(holder.overlayImage.createGradientDrawable(startColor, endColor))
        }

        challenge.shadowColor?.length

        if (!challenge.coverImageUrl.isNullOrEmpty()) {
            holder.artImage.loadUrl(challenge.coverImageUrl!!)
        }

        // The index is shown as a plain number.
        holder.indexText.text = challenge.index.toString()
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView),
        View.OnClickListener {

        val constraintView = itemView.findViewById<ChallengeConstraintView>(R.id.constraintView)
        val artImage = itemView.findViewById<ArtImageView>(R.id.art_image)
        val indexText = itemView.findViewById<TextView>(R.id.index_text)
        private val progressBar = itemView.findViewById<CircleProgressBar>(R.id.progress_bar)
        // The layout's overlay_image must be an OverlayImageView, or creating the holder
        // throws ClassCastException.
        val overlayImage = itemView.findViewById<View>(R.id.overlay_image) as OverlayImageView

        init {
            itemView.setOnClickListener(this)
        }

        fun getClickListener(): FChallengeAdapter.OnItemClickListener? {
            return null
        }

        override fun onClick(v: View) {

        }
    }
}
