/*
 * Shows the user's saved arts in a five-column grid and, when one is tapped, checks that its image
 * can be loaded, applies sticker, subscription and unlock gates, stores the chosen entity in
 * KeyValueStore and hands a file or URL to the host activity's loadArt. loadArts fills the list
 * whenever the lazy-load base calls loadData or retry. The same arts list drives adapter rows,
 * click lookup and event updates, so their positions must stay aligned. RxBus events keep it
 * current: draw-changed updates or removes one entry, and PAID_SUB_CHANGED rebinds every row.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.art.ArtRepository
import app.base.LazyLoadFragment
import com.hwangjr.rxbus.RxBus
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.ui.binding.FragmentStickerBinding
import app.util2.RxImages
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.showToast
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.CreateArtActivity
import com.evrarel.jalnonor.adapter.StickerWorkAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import network.myart.PaidSubChangedEvent

class StickerWorkFragment : LazyLoadFragment() {
    private var _binding: FragmentStickerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    private var stickerAdapter : StickerWorkAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Set by the cast in onAttach; every loadArt call goes through this reference.
     */
    private var activity: OnArtSelectedListener? = null
    private var errorView3: View? = null
    private var errorText: TextView? = null
    private var emptyView: View? = null
    /**
     * Compared with the TAG_STREE string in loadArts to choose the query type; an argument can
     * override the default.
     */
    private var tag = "StickerWorkFragment"
    /**
     * Only passed to the StickerWorkAdapter constructor; the grid keeps five columns whatever this
     * is.
     */
    private var size = 16
    /**
     * Passed to queryMyArts; stays empty when the argument is missing.
     */
    private var nowUuid = ""


    /**
     * loadArts replaces this list and gives the new one to the adapter, so click positions and
     * onDrawChanged indexes refer to the same order as the rows.
     */
    private var arts = mutableListOf<MyArt>()
    // 按宽高中较大者减 2 划分尺寸等级（用于统计事件）
    private fun calculateSpanCount(width: Int, height: Int): Int {
        val maxSize = maxOf(width, height) // 取宽高中较大的值
        // Example: 20x40 gives max 40, and 40 - 2 = 38 falls in 33..64, so the result is 3. A
        // larger side below 2 makes the value negative, which matches no range and returns 4.
        return when (maxSize - 2) {
            in 0..16 -> 1
            in 17..32 -> 2
            in 33..64 -> 3
            else -> 4
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a CreateArtActivity makes this cast throw.
        this.activity = context as CreateArtActivity
        // A missing "tag" key returns null here, so the default name is kept.
        this.tag = arguments?.getString("tag",null) ?: this.tag
        // When arguments exist but lack "size", getInt returns the default 16.
        this.size = arguments?.getInt("size", 16) ?: 16
        this.nowUuid = arguments?.getString("now-uuid") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life rather than the view's, so events can arrive
        // while no view exists; the nullable adapter calls tolerate that.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentStickerBinding.inflate(inflater, container, false)
        initViews(binding.root)
        return binding.root
    }

    private fun initViews(contentView: View){
        this.recyclerView = contentView.findViewById(R.id.recyclerView)
        // 在 initViews 方法中创建 LayoutManager
        layoutManager = GridLayoutManager(requireContext(), 5)
        recyclerView?.layoutManager = layoutManager

        // Both pages are inflated once and swapped as the adapter's empty view; errorView3's text
        // is set per query type in loadArts.
        emptyView = layoutInflater.inflate(R.layout.empty_error_page,null)
        errorView3 = layoutInflater.inflate(R.layout.subscription_error_page,null)
        errorText = errorView3?.findViewById<TextView>(R.id.error_txt)
        stickerAdapter = StickerWorkAdapter(size).apply {
            setEmptyView(emptyView)
        }
        stickerAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position in 0 until arts.size) {
                onArtClick(arts[position])
            }
        }
        this.recyclerView!!.adapter = stickerAdapter
    }

    private fun loadArts() {

        stickerAdapter?.setEmptyView(emptyView)
        // The whole list comes from one local query, so paging is turned off.
        stickerAdapter?.setEnableLoadMore(false)
        arts.clear()
        // The street tag selects type 1; every other tag selects type 2, which also picks the
        // empty message below.
        val type = if(tag == getString(R.string.TAG_STREE)) 1 else 2
        arts = ArtRepository.queryMyArts( null,type,nowUuid).toMutableList()
        stickerAdapter?.setNewData(arts)
        // An empty result swaps the generic empty page for errorView3 with a street or creation
        // message.
        if (arts.size == 0) {
            errorText?.text = getText(if(type == 1) R.string.empty_error_street else R.string.empty_error_creation)
            stickerAdapter?.setEmptyView(errorView3)
        }else{
            stickerAdapter?.setEmptyView(emptyView)
        }

    }


    private fun onArtClick(art: MyArt) {

        // Work arts are checked through their local draw cache file, all others through imageUrl.
        // The load only decides which callback runs: success continues to the prepare step,
        // failure shows a toast.
        if (art.entity is WorkArt) {
            RxImages.loadBitmapAsync(
                requireActivity(),
                art.drawArt?.drawCacheFile,
                {
                    prepareWorkArt(art,this@StickerWorkFragment)
                },
                {
                    showWorkArtError(this@StickerWorkFragment)
                }
            )
        } else {
            RxImages.loadBitmapAsync(
                requireActivity(),
                art.imageUrl,
                {
                    prepareImageArt(art,this@StickerWorkFragment)
                },
                {
                    showImageArtError(this@StickerWorkFragment)
                }
            )
        }
    }

    /**
     * Steps run in order: sticker flag, entity presence, filling the entity's drawArt, writing the
     * three KeyValueStore keys, the subscription and unlock gates, then logging and loading. The
     * keys are written before the gates, so they stay set even when a dialog ends the flow.
     */
    private fun prepareImageArt(art:MyArt,fragment: StickerWorkFragment){
        val isStickerClick = art.isStickerClick
        if(!isStickerClick) {
            fragment.showToast(R.string.failed_no_sticker)
            return
        }
        // With no entity, the method returns without a toast.
        art.entity ?: return
        // Each listed entity type refreshes its own drawArt when null; art.drawArt itself is
        // handled further down.
        art.entity?.let { entity ->
            if (entity is Art) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is ChallengeArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is DayArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is StreetArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is WorkArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
        }

        KeyValueStore.getInstance().put("KEY_BASE_ART",art.entity!!)
        KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY",true)
        KeyValueStore.getInstance().put("KEY_BASE_GOTO_COLOR",false)

        // A non-subscriber opening subscription art sees SubscribeDialog. DayArt sets the
        // Daily_Stickers title and tag "show_subscribe"; any other entity sets More_Stickers with
        // tag "unlock-advanced". The method then stops.
        if(art.type == "subscription") {
            if(!BillingManager.get().isPaidSubscriber) {
                if(art.entity is DayArt) {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE",fragment.getString(R.string.Daily_Stickers))
                    SubscribeDialog().showFragment(fragment.parentFragmentManager, "show_subscribe")
                }else {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE",fragment.getString(R.string.More_Stickers))
                    SubscribeDialog().showFragment(fragment.parentFragmentManager, "unlock-advanced")
                }
                return
            }
        }
        if(art.type == "advanced") {
            // Advanced art goes on only if its drawArt is unlocked or the user has a paid
            // subscription.
            if(!art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
                ArtUnlockDialog().showFragment(fragment.parentFragmentManager, "unlock-advanced")
                return
            }
        }
        // If drawArt is still null after this refresh, nothing is logged or loaded.
        if (art.drawArt == null) {
            art.refreshDrawArt()
        }

        val drawArt = art.drawArt
        val imageUrl = art.imageUrl

        if (drawArt != null) {
            // The same event name and bundle go to logEvent and logEventStub; "size" is the
            // calculateSpanCount bucket and "title" marks this path as Painting.
            fragment.getAppComponent().logEvent("create_tags_click",
                bundleOf(
                    "size" to  calculateSpanCount(art.width, art.height).toString(),
                    "title" to "Painting"
                )
            ).logEventStub("create_tags_click",
                bundleOf(
                    "size" to  calculateSpanCount(art.width, art.height).toString(),
                    "title" to "Painting"
                )
            )
            // The local draw cache is preferred; otherwise the remote image URL is loaded.
            if(drawArt.hasDrawCache) {
                fragment.activity?.loadArt(drawArt.drawCacheFile)
            }else {
                fragment.activity?.loadArt(imageUrl)
            }
        }
    }
    private fun showImageArtError(fragment: StickerWorkFragment){
        fragment.showToast(R.string.failed_picture_sticker)
    }

    /**
     * Uses the same gates as prepareImageArt but does not refresh art.drawArt. It always loads the
     * draw cache file and logs "Creation" as the title.
     */
    private fun prepareWorkArt(art:MyArt,fragment: StickerWorkFragment){
        val isStickerClick = art.isStickerClick
        if(!isStickerClick) {
            fragment.showToast(R.string.failed_no_sticker)
            return
        }
        art.entity ?: return
        art.entity?.let { entity ->
            if (entity is Art) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is ChallengeArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is DayArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is StreetArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
            if (entity is WorkArt) {
                if (entity.drawArt == null) {
                    entity.refreshDrawArt()
                }
            }
        }

        KeyValueStore.getInstance().put("KEY_BASE_ART",art.entity!!)
        KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY",true)
        KeyValueStore.getInstance().put("KEY_BASE_GOTO_COLOR",false)

        if(art.type == "subscription") {
            if(!BillingManager.get().isPaidSubscriber) {
                if(art.entity is DayArt) {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE",fragment.getString(R.string.Daily_Stickers))
                    SubscribeDialog().showFragment(fragment.parentFragmentManager, "show_subscribe")
                }else {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE",fragment.getString(R.string.More_Stickers))
                    SubscribeDialog().showFragment(fragment.parentFragmentManager, "unlock-advanced")
                }
                return
            }
        }
        if(art.type == "advanced") {
            if(!art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
                ArtUnlockDialog().showFragment(fragment.parentFragmentManager, "unlock-advanced")
                return
            }
        }


        fragment.getAppComponent().logEvent("create_tags_click",
            bundleOf(
                "size" to  calculateSpanCount(art.width, art.height).toString(),
                "title" to "Creation"
            )
        ).logEventStub("create_tags_click",
            bundleOf(
                "size" to  calculateSpanCount(art.width, art.height).toString(),
                "title" to "Creation"
            )
        )
        // drawCacheFile comes through a null-safe call, so loadArt can receive null.
        fragment.activity?.loadArt(art.drawArt?.drawCacheFile)

    }
    private fun showWorkArtError(fragment: StickerWorkFragment){
        fragment.showToast(R.string.failed_picture_sticker)
    }

    @Subscribe(tags = [Tag("draw-changed")])
    fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        // The MyArt id is matched against the uuid of the changed DrawArt.
        val index = arts.indexOfFirst{ it.id == event.art.uuid }
        if (index >= 0) {
            // Non-work arts, and work arts that still have a draw cache, get the new drawArt and
            // redraw one row. A work art without a cache is removed, and the full refresh covers
            // the rows that shift up.
            if (arts[index].entity !is WorkArt || event.art.hasDrawCache) {
                arts[index].drawArt = event.art
                stickerAdapter?.refreshNotifyItemChanged(index)
            }
            else {
                arts.removeAt(index)
                stickerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Delivered on the main thread because the handler touches the adapter; every row is rebound
     * after the subscription status changes.
     */
    @Subscribe(tags = [Tag("PAID_SUB_CHANGED")],thread = EventThread.MAIN_THREAD)
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        stickerAdapter?.notifyDataSetChanged()
    }


    /**
     * loadData and retry both rebuild the list from the repository.
     */
    override fun loadData() {
        loadArts()
    }
    override fun retry() {
          loadArts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null // 避免内存泄漏
    }
}
