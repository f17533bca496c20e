/*
 * Binds one Challenge into a card as a single view type of a multi-type list adapter. convert
 * hands off to bindChallenge, which sets the art margins, background gradient, shadow and halo
 * colours, cover image, level number and completion progress. onClick hands off to dispatchClick,
 * which passes the challenge to the optional listener. The only state is two pixel margins,
 * computed once when the provider is created.
 */
package com.evrarel.jalnonor.adapter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.CircleProgressBar
import com.evrarel.jalnonor.widget.OverlayImageView
import com.evrarel.jalnonor.widget.ShadowLayoutChallenge
import util.ViewUtils

/**
 * A null listener means taps on challenge cards do nothing.
 */
class ChallengeItemProvider(private val listener: FChallengeAdapter.OnItemClickListener?) : BaseItemProvider<Challenge, BaseViewHolder>() {

    /**
     * Applied only to the row at position 1. Every other row gets zero margins.
     */
    private var sideMargin = ViewUtils.dpToPx(32)
    private var topMargin = ViewUtils.dpToPx(80)

    override fun layout(): Int {
        return R.layout.item_challenge
    }

    override fun viewType(): Int {
        // The owning adapter's getViewType must return this same value for challenge items, or
        // this provider is never used.
        return 200
    }

    override fun convert(holder: BaseViewHolder?, challenge: Challenge, position: Int) {
        bindChallenge(holder, challenge, position)
    }

    override fun onClick(holder: BaseViewHolder?, challenge: Challenge?, position: Int) {
        dispatchClick(holder, challenge, position)
    }

    /**
     * Color.parseColor throws on a string it cannot parse. The filled oval is inset 5dp on every
     * side, and alpha 200 of 255 makes it about 78% opaque.
     */
    private fun createCircleBackground(color: String): Drawable {
        val haloColor = Color.parseColor(color)
        val shapeDrawable = ShapeDrawable(OvalShape())
        shapeDrawable.paint.color = haloColor
        shapeDrawable.paint.style = Paint.Style.FILL
        shapeDrawable.paint.isAntiAlias = true

        val layerDrawable = LayerDrawable(arrayOf(shapeDrawable))
        layerDrawable.setLayerInset(
            0,
            ViewUtils.dpToPx(5),
            ViewUtils.dpToPx(5),
            ViewUtils.dpToPx(5),
            ViewUtils.dpToPx(5)
        )

        layerDrawable.alpha = 200
        return layerDrawable
    }

    private fun bindChallenge(holder: BaseViewHolder?, challenge: Challenge, position: Int) {
        // With no holder, nothing is bound.
        holder ?: return

        // Both branches reset the margins because holders are recycled. Without the else branch, a
        // card that once showed position 1 would keep its large margins at other positions.
        if (position == 1) {
            val params =
                holder.getView<ArtImageView>(R.id.img_art).layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(sideMargin, topMargin, sideMargin, 0)
            holder.getView<ArtImageView>(R.id.img_art).layoutParams = params
        } else {
            val params =
                holder.getView<ArtImageView>(R.id.img_art).layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            holder.getView<ArtImageView>(R.id.img_art).layoutParams = params
        }

        // Only the first two colours form the gradient. With fewer than two, the recycled view
        // keeps whatever drawable it had before.
        challenge.bgColors?.apply {
            if(size >= 2) {
                holder
                    .getView<ImageView>(R.id.img_bg)
                    .setImageDrawable(
                        holder
                            .getView<OverlayImageView>(R.id.img_bg)
                            .createGradientDrawable(this[0], this[1])
                    )
            }

        }

        // Replacing "#" with "#59" adds an alpha byte, so "#FF0000" becomes "#59FF0000", about 35%
        // opaque. The halo behind the progress ring uses the unmodified colour.
        if(!challenge.shadowColor.isNullOrEmpty()) {
            holder
                .getView<ShadowLayoutChallenge>(R.id.layout_content)
                .setShadowColor(Color.parseColor(challenge.shadowColor!!.replace("#", "#59")))
            holder
                .getView<CircleProgressBar>(R.id.layout_progress)
                .setBackground(createCircleBackground(challenge.shadowColor!!))
        }

        if(!challenge.coverImageUrl.isNullOrEmpty()) {
            holder
                .getView<ArtImageView>(R.id.img_art)
                .loadUrl(challenge.coverImageUrl!!)
        }

        holder
            .getView<TextView>(R.id.txt_level)
            .text = challenge.index.toString()

        // A challenge with null arts has a total of 0, so the check below treats it as complete
        // and shows the mask.
        val completeCount = challenge.getCompleteCount()
        val totalCount = challenge.arts?.size ?: 0

        // When the challenge is done, the count text is hidden and the mask is shown. Otherwise it
        // shows, for example, "2" and the unit string built with 5.
        if (completeCount >= totalCount) {
            holder.getView<TextView>(R.id.txt_pos).visibility = View.GONE
            holder.getView<TextView>(R.id.txt_sep).visibility = View.GONE
            holder.getView<ImageView>(R.id.img_mask).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.txt_pos).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.txt_sep).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.img_mask).visibility = View.GONE
            holder.getView<TextView>(R.id.txt_pos).text = completeCount.toString()
            holder.getView<TextView>(R.id.txt_sep).text =
                ViewUtils.context(holder).getString(R.string.unit_art, totalCount)
        }

        // The progress ring runs from 0 to the art count, so 2 of 5 completed fills two fifths.
        holder
            .getView<CircleProgressBar>(R.id.layout_progress)
            .max = totalCount

        holder
            .getView<CircleProgressBar>(R.id.layout_progress)
            .progress = completeCount
    }

    /**
     * Holder and position are ignored, and a null challenge is passed to the listener as-is.
     */
    private fun dispatchClick(holder: BaseViewHolder?, challenge: Challenge?, position: Int) {
        listener?.onItemClicked(challenge)
    }

}
