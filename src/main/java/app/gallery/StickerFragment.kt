/*
 * Shows one category's stickers in a grid and returns a chosen sticker's image URL to the host
 * CreateArtActivity. onAttach reads the arguments and gets the StickersFetcher and picker from
 * that activity. It must run before onCreateView and the lazy loadData call, because initViews and
 * loadStickers use stickerService. loadStickers swaps the adapter's empty view between a
 * placeholder and a retry view. A tap loads the item's bitmap first, then checks isStickerClick
 * before logging and notifying the picker.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.LazyLoadFragment
import app.art.StickersFetcher
import com.hwangjr.rxbus.RxBus
import app.ui.binding.FragmentStickerBinding
import app.util2.RxImages
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.showToast
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.CreateArtActivity
import com.evrarel.jalnonor.adapter.StickerAdapter
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.StickerArt
import kotlin.math.max
import network.StickerCallback

/** The stickers of the category (StickersFetcher.getStickers). */
private val StickersFetcher.stickers get() = getStickers()

/**
 * Sticks Work Fragment by tag
 *
 */
class StickerFragment : LazyLoadFragment() {

    // Set in onAttach; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var stickerService: StickersFetcher

    private var stickerAdapter: StickerAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var gridManager: GridLayoutManager? = null
    private var artCallback: StickerPicker? = null
    private var emptyView: View? = null
    private var errorView2: View? = null

    private var binding: FragmentStickerBinding? = null
    // Valid only between onCreateView and onDestroyView; elsewhere the !! throws
    // NullPointerException.
    private val getBinding: FragmentStickerBinding
        get() = binding!!
        
    private var tag = "StickerFragment"
    private var title = "StickerWorkFragment"
    // Passed to the StickerAdapter constructor; stays 16 when the arguments lack "size".
    private var spanSize = 16

    // Buckets the larger side minus 2, e.g. 20x40 gives 38, so 3. Results above 64 give 4. So does
    // 0x0, which gives -2 and matches no range.
    private fun calculateSpanCount(width: Int, height: Int): Int {
        val sp = max(width, height) - 2
        return when {
            sp in 0..16 -> 1
            sp in 17..32 -> 2
            sp in 33..64 -> 3
            else -> 4
        }
    }

    // Restores the placeholder first, so a retry replaces the error view shown by an earlier
    // failed fetch.
    private fun loadStickers() {
        stickerAdapter?.apply {
            setEmptyView(emptyView)
        }

        stickerService.execute(object : StickerCallback {
            override fun start() {
            }

            override fun error(httpError: HttpError) {
            }

            override fun success() {
                stickerAdapter?.setNewData(stickerService.stickers)
            }

            override fun finish(e: HttpError?) {
                // Runs whether or not e is null, so a successful but empty result also shows the
                // retry view.
                if (stickerService.stickers.size == 0) {
                    stickerAdapter?.setEmptyView(errorView2)
                }
            }
        })
    }


    private fun initViews(contentView: View) {
        this.recyclerView = contentView.findViewById(R.id.recyclerView)

        // The column count is fixed at 5 and does not depend on spanSize or calculateSpanCount.
        val manager = GridLayoutManager(this.requireContext(), 5)
        this.gridManager = manager
        this.recyclerView?.apply {
            layoutManager = manager
        }

        emptyView = this.layoutInflater.inflate(R.layout.sticks_work_empty, null)
        this.errorView2 = this.layoutInflater.inflate(R.layout.error_view2, null)
        // The retry control is the ImageView with id button; each click starts a new fetch through
        // loadStickers.
        this.errorView2?.findViewById<ImageView>(R.id.button)?.apply {
            setOnClickListener {
                this@StickerFragment.loadStickers()
            }
        }

        stickerAdapter = StickerAdapter(spanSize).apply {
            setEmptyView(emptyView)
            setOnItemClickListener { _, _, position ->
                if (position < 0 || position >= stickerService.stickers.size) return@setOnItemClickListener
                this@StickerFragment.onStickerSelected(stickerService.stickers[position])
            }
        }
        this.recyclerView!!.adapter = stickerAdapter
    }

    private fun onStickerSelected(sticker: StickerArt) {
        // A null imageUrl is passed as an empty string; the outcome chooses between onPickSuccess
        // and onPickFailed.
        RxImages.loadBitmapAsync(requireActivity(), sticker.imageUrl ?: "", {
            onPickSuccess(sticker)
        }, {
            onPickFailed()
        })
    }

    private fun onPickSuccess(art: StickerArt) {
        // Even after the bitmap loaded, a sticker with isStickerClick false shows the error toast
        // and is not picked.
        if (!art.isStickerClick) {
            showToast(R.string.loading_image_error)
            return
        }
        // create_tags
        this.getAppComponent()
            .logEvent("create_tags_click", bundleOf("size" to calculateSpanCount(art.width, art.height).toString(), "title" to title))
            .logEventStub("create_tags_click", bundleOf("size" to calculateSpanCount(art.width, art.height).toString(), "title" to title))
        // The same null-to-empty URL mapping as the bitmap load is used here.
        artCallback?.onStickerPicked(art.imageUrl ?: "")
    }

    private fun onPickFailed() {
        showToast(R.string.downing_image_error)
    }


    override fun loadData() {
     this@StickerFragment.loadStickers()
    }

    // The lazy first load and the retry both use the same fetch path.
    override fun retry() {
        this@StickerFragment.loadStickers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        artCallback = context as CreateArtActivity
        tag = this.arguments?.getString("tag", null) ?: this.tag
        // When arguments exist but lack "size", getInt returns the default 16.
        spanSize = this.arguments?.getInt("size", 16) ?: 16
        // Uses this.tag after it was updated above, so a missing title falls back to the category
        // tag.
        title = this.arguments?.getString("title",null) ?: this.tag
        // Must follow the tag assignment, because the fetcher is looked up by tag. It is also
        // bound to the view-destroy lifecycle.
        stickerService = (context as CreateArtActivity).getAdHolder(this@StickerFragment.bindUntilDestroyView(), this.tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentStickerBinding.inflate(inflater, container, false)
        initViews(this.getBinding.root)
        return this.getBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here; getBinding throws
        // until the next onCreateView.
        this.binding = null
    }

}
