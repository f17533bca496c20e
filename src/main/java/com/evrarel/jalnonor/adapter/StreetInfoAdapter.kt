/*
 * Lays out rows that hold one or two street arts stacked in a column whose height comes from
 * setMaxHeight. convert does nothing until that height is set, then calls bindStreets for two arts
 * or bindStreet for one. Each path sizes the two image slots to fill the column. In one-art rows,
 * the second slot becomes an invisible spacer. Taps pass the art to the listener, and long presses
 * also pass the matching lottie view.
 */
package com.evrarel.jalnonor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.StreetInfoEntity
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.widget.ArtLottieView
import com.evrarel.jalnonor.widget.StreetImageView
import app.util2.StorageHelper
import util.ViewUtils

class StreetInfoAdapter(private val clickListener: OnStreetClickListener) :
    BaseQuickAdapter<StreetInfoEntity, BaseViewHolder>(R.layout.item_street_info) {

    /**
     * Clamp range for the column width, in pixels.
     */
    private var wideSize = ViewUtils.dpToPx(170)
    private var narrowSize = ViewUtils.dpToPx(130)
    /**
     * 0 means not yet set, and convert skips binding while it is 0.
     */
    private var maxHeight = 0

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        // Inflates mLayoutResId rather than the layoutResId argument. A null parent throws here.
        val view = LayoutInflater.from(parent!!.context).inflate(mLayoutResId, parent, false)
        return BaseViewHolder(view)
    }

    override fun convert(holder: BaseViewHolder?, item: StreetInfoEntity) {
        // Rows bound before setMaxHeight stay empty until they are bound again.
        if(maxHeight == 0) return

        // For a streets list of any other size, nothing is laid out, but the listeners below are
        // still attached.
        when(item.streets.size) {
            1-> bindStreet(holder, item)
            2-> bindStreets(holder, item)
        }

        holder
            ?.getView<View>(R.id.img_first_art)
            ?.setOnClickListener { onFirstClick(item, it) }

        holder
            ?.getView<View>(R.id.img_second_art)
            ?.setOnClickListener { onSecondClick(item, it) }

        holder
            ?.getView<View>(R.id.img_first_art)
            ?.setOnLongClickListener { onFirstLongClick(item, holder, it) }

        holder
            ?.getView<View>(R.id.img_second_art)
            ?.setOnLongClickListener { onSecondLongClick(item, holder, it) }
    }

    private fun onFirstClick(item: StreetInfoEntity, view: View) {
        clickListener.onStreetSelected(item.streets[0])
    }

    private fun onSecondClick(item: StreetInfoEntity, view: View) {
        clickListener.onStreetSelected(item.streets[1])
    }

    /**
     * Returning true consumes the long press, so the normal click does not also fire.
     */
    private fun onFirstLongClick(item: StreetInfoEntity, holder: BaseViewHolder, view: View): Boolean {
        clickListener.onStreetLongPressed(item.streets[0], holder.getView(R.id.lottie_first))
        return true
    }

    private fun onSecondLongClick(item: StreetInfoEntity, holder: BaseViewHolder, view: View): Boolean {
        clickListener.onStreetLongPressed(item.streets[1], holder.getView(R.id.lottie_second))
        return true
    }

    fun setMaxHeight(maxHeight: Int) {
        // Keeps 10dp free, so every height computed below sums to the given height minus 10dp.
        this.maxHeight = maxHeight - ViewUtils.dpToPx(10)
    }

    private fun bindStreets(holder: BaseViewHolder?, item: StreetInfoEntity) {
        // In this adapter's base class, setGone with true makes a view visible again. This undoes
        // the hiding that bindStreet did when the holder last showed a single art.
        holder?.setGone(R.id.img_second_art, true)
        holder?.setGone(R.id.img_first_tag, true)

        val sh0 = item.streets[0].height.toFloat()
        val sw0 = item.streets[0].width.toFloat()
        val sh1 = item.streets[1].height.toFloat()
        val sw1 = item.streets[1].width.toFloat()

        // Common width that lets both arts, stacked, fill the available height
        val totalH = (maxHeight / (sh0 / sw0 + sh1 / sw1))
        // With the common width, each height keeps its art's aspect ratio. For example, maxHeight
        // 600 and ratios 1.0 and 2.0 give a width of 200, so the heights are 200 and 400.
        var firstH = totalH * sh0 / sw0
        var secondH = totalH * sh1 / sw1

        // Caps extreme splits at 3:1 and 1:3. For example, ratios 4.0 and 1.0 first give 480 and
        // 120, a ratio of 4, so the heights become 450 and 150. The lower bound is 0.3 rather than
        // 1/3, so a ratio of 0.32 is left as it is.
        if (firstH / secondH > 3) {
            firstH = maxHeight * 3F / 4
            secondH = maxHeight - firstH
        }
        if (firstH / secondH < 0.3) {
            firstH = maxHeight / 4F
            secondH = maxHeight - firstH
        }

        // Only the width is clamped. The heights keep their unclamped values, so a clamped box no
        // longer matches the art's aspect ratio.
        var w = totalH
        if (w > wideSize) {
            w = wideSize.toFloat()
        } else if (w < narrowSize) {
            w = narrowSize.toFloat()
        }

        holder?.getView<ImageView>(R.id.img_first_art)?.apply {
            val lp = this.layoutParams
            lp?.width = w.toInt()
            lp?.height = firstH.toInt()
        }

        holder?.getView<ImageView>(R.id.img_second_art)?.apply {
            val lp = this.layoutParams
            lp?.width = w.toInt()
            lp?.height = secondH.toInt()
        }

        holder?.getView<ImageView>(R.id.img_first_tag)?.apply {
            // Tag and favourite are set in both directions, so recycled views carry no stale
            // state.
            visibility = if (!StorageHelper.isArtLocked(item.streets[0])) View.GONE else View.VISIBLE
            setImageResource(
                if (item.streets[0].type == "advanced") {
                    R.drawable.ic_tag_proed
                } else {
                    R.drawable.ic_tag_color
                }
            )
        }

        holder?.getView<ImageView>(R.id.img_first_fav)?.apply {
            visibility = if (item.streets[0].drawArt?.isFavorite == true) View.VISIBLE else View.GONE
        }

        holder?.getView<StreetImageView>(R.id.img_first_art)?.setIsPadding(true)
        holder?.getView<StreetImageView>(R.id.img_first_art)?.loadArt(item.streets[0])

        holder?.getView<ImageView>(R.id.img_second_tag)?.apply {
            visibility = if (!StorageHelper.isArtLocked(item.streets[1])) View.GONE else View.VISIBLE
            setImageResource(
                if (item.streets[1].type == "advanced") {
                    R.drawable.ic_tag_proed
                } else {
                    R.drawable.ic_tag_color
                }
            )
        }

        holder?.getView<ImageView>(R.id.img_second_fav)?.apply {
            visibility = if (item.streets[1].drawArt?.isFavorite == true) View.VISIBLE else View.GONE
        }

        holder?.getView<StreetImageView>(R.id.img_second_art)?.setIsPadding(true)
        holder?.getView<StreetImageView>(R.id.img_second_art)?.loadArt(item.streets[1])
    }

    /**
     * The second slot is set invisible, not gone, so it keeps its space. It is then sized to the
     * leftover height and works as a blank spacer under the single art.
     */
    private fun bindStreet(holder: BaseViewHolder?, item: StreetInfoEntity) {
        holder?.setVisible(R.id.img_second_art, false)
        holder?.setVisible(R.id.img_second_tag, false)
        holder?.setVisible(R.id.img_second_fav, false)

        holder?.setGone(R.id.img_first_tag, true)

        val sh0 = item.streets[0].height.toFloat()
        val sw0 = item.streets[0].width.toFloat()

        // Portrait art uses the narrow width and landscape or square art uses the wide width. The
        // height then follows the art's aspect ratio.
        var w = if (sh0 > sw0) narrowSize else wideSize
        var h = w * sh0 / sw0
        var joinH = maxHeight - h

        // If the art is taller than the column, the leftover becomes 1, so the check below must
        // pick the 3:1 split. For example, maxHeight 600 and h 700 give heights of 450 and 150.
        if (joinH < 0) joinH = 1F
        if (h / joinH > 3) {
            h = maxHeight * 3F / 4
            joinH = maxHeight - h
        }
        if (h / joinH < 0.3) {
            h = maxHeight / 4F
            joinH = maxHeight - h
        }

        holder?.getView<ImageView>(R.id.img_first_art)?.apply {
            val lp = this.layoutParams
            lp?.width = w.toInt()
            lp?.height = h.toInt()
        }

        holder?.getView<ImageView>(R.id.img_second_art)?.apply {
            val lp = this.layoutParams
            lp?.width = w.toInt()
            lp?.height = joinH.toInt()
        }

        holder?.getView<ImageView>(R.id.img_first_tag)?.apply {
            visibility = if (!StorageHelper.isArtLocked(item.streets[0])) View.GONE else View.VISIBLE
            setImageResource(
                if (item.streets[0].type == "advanced") {
                    R.drawable.ic_tag_proed
                } else {
                    R.drawable.ic_tag_color
                }
            )
        }

        holder?.getView<ImageView>(R.id.img_first_fav)?.apply {
            visibility = if (item.streets[0].drawArt?.isFavorite == true) View.VISIBLE else View.GONE
        }

        holder?.getView<StreetImageView>(R.id.img_first_art)?.setIsPadding(true)
        holder?.getView<StreetImageView>(R.id.img_first_art)?.loadArt(item.streets[0])
    }

    /**
     * Long presses also pass the lottie view of the pressed slot.
     */
    interface OnStreetClickListener {
        fun onStreetSelected(art: StreetArt)
        fun onStreetLongPressed(art: StreetArt, view: ArtLottieView)
    }

}
