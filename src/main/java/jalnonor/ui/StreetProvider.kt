/*
 * Binds rows of type StreetListAdapter.TYPE_PIC in a multi-type list, inflating item_street_daily.
 * convert passes each row to bindStreet, which splits on whether the street is unlocked. Unlocked
 * rows load the background and cover URLs, show the stage title and a localized percentage, and
 * colour the bar with pgColor. Locked rows show a fixed drawable, a greyed cover and the stage
 * number as subtitle, with a fixed bar colour. Both then set the subscription icon, progress and
 * text colour, and preload the street's background and backdrops.
 */
package jalnonor.ui

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import app.transform.GrayWhiteBitmapTransformation
import app.util2.isRtlLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.adapter.StreetListAdapter
import com.evrarel.jalnonor.bean.StreetMultipleEntity
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.widget.StageProgressBar

class StreetProvider : BaseItemProvider<StreetMultipleEntity, BaseViewHolder>() {
    override fun viewType(): Int {
        return StreetListAdapter.TYPE_PIC
    }

    override fun layout(): Int {
        return R.layout.item_street_daily
    }


    override fun convert(holder: BaseViewHolder?, data: StreetMultipleEntity?, position: Int) {
        bindStreet(holder, data, position)
    }

    private fun bindStreet(holder: BaseViewHolder?, entity: StreetMultipleEntity?, position: Int) {
        // Only a null holder is tolerated; a null entity or street fails at the !! assertions.
        if (holder == null) return
        // The viewLine flag is true only for the last row in mData.
        holder.setGone(R.id.viewLine, position == mData.size - 1)
        val progress = entity!!.street!!.progress
        val progressStr = entity.street!!.progressStr

        // Unlocked: both images come from the street's URLs and the title shows the stage number.
        if (entity.street!!.isUnlock) {
            val exploreBg2: ImageView? = holder.getView(R.id.streetExploreBg2)
            if (exploreBg2 != null) {
                // Unlike the TYPE_ALT row, this background is not mirrored and falls back to
                // ic_location_image_add.
                Glide.with(exploreBg2).load(entity.street!!.exploreBgUrl).apply(
                    RequestOptions.placeholderOf(R.drawable.ic_location_image_add).error(
                        R.drawable.ic_location_image_add)
                ).into(exploreBg2)
            }

            val exploreBg1: ImageView? = holder.getView(R.id.streetExploreBg1)
            if (exploreBg1 != null) {
                Glide.with(exploreBg1).load(entity.street!!.exploreCoverUrl).apply(
                    RequestOptions.placeholderOf(R.drawable.ic_location_image).error(
                        R.drawable.ic_location_image)
                ).into(exploreBg1)
            }

            // position + 1 makes the title 1-based, so the first row reads as stage 1.
            holder.setText(R.id.streetTitle, mContext.getString(R.string.stageTitle, position + 1))
            holder.setText(R.id.streetSubTitle, "")
            holder.setGone(R.id.vipGroup, false)
            // The percent sign goes before the value in right-to-left layouts, "%75" against
            // "75%".
            if (mContext.isRtlLayout()) holder.setText(R.id.streetProgress, "%$progressStr") else holder.setText(R.id.streetProgress, "$progressStr%")
            val progressBar = holder.getView<StageProgressBar>(R.id.streetProgressBar)
            progressBar.setColor(Color.parseColor(entity.street!!.pgColor))
        } else {

            // Locked: the background slot gets the fallback drawable directly and the cover is
            // drawn in grey.
            val exploreBg2: ImageView? = holder.getView(R.id.streetExploreBg2)
            if (exploreBg2 != null) {
                Glide.with(exploreBg2).load(R.drawable.ic_location_image_add).into(exploreBg2)
            }

            val exploreBg1: ImageView? = holder.getView(R.id.streetExploreBg1)
            if (exploreBg1 != null) {
                Glide.with(exploreBg1).load(entity.street!!.exploreCoverUrl).apply(
                    RequestOptions.bitmapTransform(GrayWhiteBitmapTransformation()).error(R.drawable.ic_location_image).placeholder(
                        R.drawable.ic_location_image)
                ).into(exploreBg1)
            }


            // The stage label moves to the subtitle while the title and percentage text are
            // emptied.
            holder.setText(R.id.streetSubTitle, mContext.getString(R.string.stageTitle, position + 1))
            holder.setText(R.id.streetTitle, "")
            holder.setGone(R.id.vipGroup, true)
            holder.setText(R.id.streetProgress, "")

            val progressBar = holder.getView<StageProgressBar>(R.id.streetProgressBar)
            progressBar.setColor(Color.parseColor("#FFA039"))
        }

        // The flag passed for vipIcon is true only when the street is a subscription street and
        // the user is not a paid subscriber.
        holder.setGone(R.id.vipIcon, entity.street!!.isSub && !BillingManager.get().isPaidSubscriber)

        val progressTextView = holder.getView<TextView>(R.id.streetProgress)
        // pgColor colours the percentage in both states and must parse as a colour, or
        // Color.parseColor throws.
        progressTextView.setTextColor(Color.parseColor(entity.street!!.pgColor))

        holder.getView<StageProgressBar>(R.id.streetProgressBar).setProgress(progress)


        // prefetch
        Glide.with(mContext).load(entity.street!!.bgUrl).preload()
        // Backdrops are optional; when present each image URL is preloaded so later screens can
        // load it from Glide's cache.
        val backdrops = entity.street!!.backdrops
        if (backdrops != null) {
            for (backdrop in backdrops) {
                Glide.with(mContext).load(backdrop.imageUrl).preload()
            }
        }
    }
}
