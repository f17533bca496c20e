/*
 * Lists challenges in a two-column staggered grid. onCreate registers with RxBus, builds the
 * adapter over the shared challenges list and starts a load. ChallengesTask reports back through
 * ChallengeCallback, and on success the task's items are copied into the list with a header entry
 * placed first. RxBus events for a changed challenge or a changed drawing patch the matching row
 * in place and notify only that position, while scrolling fades the header image out over
 * scrollThreshold pixels.
 */
package com.evrarel.jalnonor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.art.ChallengesTask
import app.base.LoadingActivity
import app.core.KeyValueStore
import com.hwangjr.rxbus.RxBus
import app.ui.binding.RecyclerPageBinding
import app.util2.ClickDebouncer
import app.util2.RxImages
import app.util2.bundleOf
import app.util2.getAppComponent
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.adapter.FChallengeAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.HttpError
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import network.StickerCallback

class ChallengeListActivity: LoadingActivity(), View.OnClickListener {

    private var headerHeight: Int = 0
    /**
     * Vertical scroll distance in pixels over which the header goes from opaque to transparent; it
     * is set in setupRecyclerView.
     */
    private var scrollThreshold: Int = 0
    private var headerView: View? = null

    private lateinit var binding: RecyclerPageBinding
    private lateinit var recyclerView: RecyclerView
    private var adapter: FChallengeAdapter? = null
    /**
     * The task is created on first access, bound through bindUntilDestroy to the activity's
     * lifecycle.
     */
    private val viewModel by lazy { createViewModel() }

    /**
     * This is the list handed to the adapter. It is cleared in setupAdapter and refilled on each
     * successful load, with the header entry at index 0.
     */
    private var challenges: MutableList<Challenge> = mutableListOf()

    private fun initViews3() {
        headerHeight = resources.getDimensionPixelSize(R.dimen.header_height)
        setupRecyclerView()
        initViews()
    }

    private fun addHeaderChallenge() {
        // A Challenge built from "header" goes in at index 0, ahead of the fetched items.
        challenges.add(0, Challenge("header"))
    }

    private fun startChallengeDetail(challenge: Challenge?) {
        challenge?: return
        // The chosen challenge is passed to ChallengeActivity through KeyValueStore, so it is
        // stored before the activity starts.
        KeyValueStore.instance.put(ChallengeActivity.KEY_CHALLENGE, challenge)
        startActivity(Intent(this, ChallengeActivity::class.java))
        // Logs challenge_detail_pv through both logEvent and logEventStub, with source "1" and the
        // challenge's index as text.
        getAppComponent()
            .logEvent("challenge_detail_pv",
                bundleOf("source" to "1", "number" to challenge.index.toString()))
            .logEventStub("challenge_detail_pv",
                bundleOf("source" to "1", "number" to challenge.index.toString()))
    }
    
    private fun createViewModel(): ChallengesTask {
        return ChallengesTask(bindUntilDestroy())
    }

    private fun loadChallenges() {
        showLoading {
            requestChallenges()
        }
    }

    private fun requestChallenges() {
        // Load-more is switched off before the request is sent.
        adapter?.setEnableLoadMore(false)
        viewModel.execute(ChallengeCallback())
    }

    private fun setupAdapter() {
        // The list is emptied, and that same instance is given to the adapter and to setNewData.
        challenges.clear()
        adapter = FChallengeAdapter(challenges, object: FChallengeAdapter.OnItemClickListener {
            override fun onItemClicked(item: Any?) {
                if (ClickDebouncer.isDuplicateTap()) return
                when(item) {
                    // A null item or a Challenge goes to startChallengeDetail, which returns on
                    // null; items of any other type are ignored.
                    null, is Challenge -> startChallengeDetail(item as? Challenge)
                }
            }
        })
        adapter?.setNewData(challenges)
    }

    private fun setupRecyclerView() {
        headerView = binding.imageView

        // header fades out over the screen width divided by the golden ratio
        scrollThreshold = (resources.displayMetrics.widthPixels / 1.62f).toInt()

        recyclerView = binding.recyclerView
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // 禁止瀑布流重排
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        recyclerView.layoutManager = layoutManager
        // 禁止 item 刷新动画
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        setupAdapter()
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // An offset of 0 or below leaves the header opaque, offsets from 1 to
                // scrollThreshold scale linearly, and larger offsets give 1. With a 1080 px width
                // the threshold is 666, so an offset of 333 gives fraction 0.5 and alpha 0.5.
                val verticalOffset = recyclerView.computeVerticalScrollOffset()
                // 计算透明度
                val fraction = when {
                    verticalOffset < 0 -> 0f
                    verticalOffset in 1..scrollThreshold -> verticalOffset.toFloat() / scrollThreshold
                    verticalOffset != 0 -> 1f
                    else -> 0f
                }

                val alpha = 1 - fraction
                headerView?.alpha = alpha
            }
        })
    }

    override fun onClick(v: View) {
    }

    /**
     * Reloads the whole list, with the loading view shown again.
     */
    override fun onCloseRequested() {
        loadChallenges()
    }

    @Subscribe(tags = [Tag("challenge-changed")], thread = EventThread.MAIN_THREAD)
    fun onChallengeChanged(event: ChallengeActivity.ChallengeChangedEvent) {
        // Rows are matched by id, so an event with no challenge, or with an id not in the list,
        // changes nothing.
        val challenge = event.challenge?: return
        val position = challenges.indexOfFirst { it.id == challenge.id }
        if (position < 0 || position >= challenges.size) return

        // The row's draw arts are refreshed in place and only that adapter position is redrawn.
        challenges[position].refreshDrawArts()
        adapter?.refreshNotifyItemChanged(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps both @Subscribe handlers tied to
        // this activity's lifetime.
        RxBus.get().register(this)
        binding = RecyclerPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }


        initViews3()
        loadChallenges()
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    @Subscribe(tags = [Tag("draw-changed")], thread = EventThread.MAIN_THREAD)
    fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        // Finds the first challenge whose arts hold a drawArt with the event's uuid; a challenge
        // with null arts yields -1 and is skipped.
        val challengePosition = challenges.indexOfFirst { item ->
            item.arts?.indexOfFirst { it.drawArt?.uuid == event.art.uuid }?: -1 >= 0
        }

        if (challengePosition < 0 || challengePosition >= challenges.size) return
        val challenge = challenges[challengePosition]
        // Because that challenge matched, this index is at least 0, so the drawArt in that slot is
        // replaced with the event's art.
        val position = challenge.arts?.indexOfFirst { it.drawArt?.uuid == event.art.uuid }?: -1

        challenge.arts?.get(position)?.drawArt = event.art
        adapter?.refreshNotifyItemChanged(challengePosition)
    }



    private inner class ChallengeCallback: StickerCallback {
        override fun start() {
        }


        override fun finish(error: HttpError?) {
            // 请求错误
            if (error != null) {
                // On error, handling waits until a minimum delay measured from getStartAt has
                // passed. An empty task then shows the empty view; otherwise the loading view is
                // hidden and the current rows stay.
                RxImages.runAfterMinDelay(getStartAt()) {
                    if (viewModel.getItems().isEmpty()) {
                        stopAnimation()
                        showEmptyView()
                    } else {
                        hideLoading({}, {}, {})
                    }
                }
            } else {
                hideLoading({}, {}, {})
            }
        }

        override fun success() {
            // An empty result leaves the list and adapter untouched, so a reload that returns
            // nothing keeps the previous rows.
            if (viewModel.getItems().size > 0) {
                challenges.clear()
                challenges.addAll(viewModel.getItems())
                addHeaderChallenge()
                adapter?.setNewData(challenges)
            }
        }

        override fun error(error: HttpError) {
        }
    }

    companion object

}
