/*
 * Shows a full-screen reward screen for a shared item that is handed over through the
 * KeyValueStore map under KEY_SHARE_ITEM. onViewCreated takes the item out of the map, starts
 * loading the background and dismisses if no item was there. Otherwise it reads the brush and
 * bucket reward counts from a DrawArt or a Street and formats both into text views.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.ShareRewardBinding
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Street

class ShareRewardDialogFragment: FullScreenDialogFragment() {

    private var shareItem: Any? = null
    private var _b: ShareRewardBinding? = null
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _b = ShareRewardBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // remove consumes the entry, so a later creation of this view finds null and dismisses.
        shareItem = KeyValueStore.getInstance().map.remove("KEY_SHARE_ITEM")

        // The background is requested before the null check, so it starts loading even when the
        // dialog then closes.
        Glide.with(b.ivBackground)
            .load(R.drawable.reward_enjoy_bg)
            .into(b.ivBackground)

        if (shareItem == null) {
            dismissAllowingStateLoss()
            return
        }

        // An item that is neither a DrawArt nor a Street keeps both counts at "0".
        var brush = "0"
        var bucket = "0"
        val art = shareItem as? DrawArt
        if (art != null) {
            brush = "${art.shareRewardBrush}"
            bucket = "${art.shareRewardBucket}"
        }

        val st = shareItem as? Street
        if (st != null) {
            brush = "${st.shareRewardBrush}"
            bucket = "${st.shareRewardBucket}"
        }

        // Both counts are formatted with the same reward_brush_br string.
        b.tvBrush.text = getString(R.string.reward_brush_br, brush)
        b.tvBucket.text = getString(R.string.reward_brush_br, bucket)

        b.btnClose.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    companion object {
    }

}
