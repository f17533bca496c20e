package com.evrarel.jalnonor.activity

import ads.interstitial.InterstitialAdRepo
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.art.ChallengeTask
import app.base.LoadingActivity
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.util2.ClickDebouncer
import app.util2.RxImages
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.adapter.ChallengeInfoAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.CircleProgressBar
import com.evrarel.jalnonor.widget.OverlayImageView
import com.evrarel.jalnonor.widget.ShadowLayoutChallenge
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import network.StickerCallback

/**
 * One challenge: its card (gradient, cover, level, done/total and a progress ring) above the grid
 * of its arts. The challenge is handed over in KeyValueStore under "LEY_BASE_CHALLENGE", either
 * whole (gallery carousel, challenge list) or as its id only (a banner's goto://challenge link),
 * which is then loaded with ChallengeTask. The entry stays in the store, so the finished-art wall
 * can come back here. A tap on an art opens colouring behind the gallery's locks.
 */
class ChallengeActivity : LoadingActivity() {

    private var challenge: Challenge? = null
    private var challengeId: String? = null
    private var task: ChallengeTask? = null
    private val arts = mutableListOf<ChallengeArt>()
    private var adapter: ChallengeInfoAdapter? = null

    private lateinit var bgImage: OverlayImageView
    private lateinit var coverImage: ArtImageView
    private lateinit var infoLayout: ShadowLayoutChallenge
    private lateinit var levelText: TextView
    private lateinit var doneText: TextView
    private lateinit var totalText: TextView
    private lateinit var progressBar: CircleProgressBar
    private lateinit var artList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        when (val obj = KeyValueStore.getInstance().map[KEY_CHALLENGE]) {
            is Challenge -> {
                challenge = obj
                challengeId = obj.id
            }
            is String -> challengeId = obj
        }
        if (challenge == null && challengeId.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.activity_challenge)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bgImage = findViewById(R.id.challengeBg)
        coverImage = findViewById(R.id.challengeCover)
        infoLayout = findViewById(R.id.challengeInfo)
        levelText = findViewById(R.id.challengeLevel)
        doneText = findViewById(R.id.challengeDone)
        totalText = findViewById(R.id.challengeTotal)
        progressBar = findViewById(R.id.challengeProgress)
        artList = findViewById(R.id.challengeArts)
        initViews()
        setupArtList()
        if (challenge != null) {
            bindChallenge()
        } else {
            task = ChallengeTask(bindUntilDestroy(), challengeId!!)
            loadChallenge()
        }
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    override fun onCloseRequested() {
        loadChallenge()
    }

    private fun loadChallenge() {
        showLoading {
            task?.execute(ChallengeLoadCallback())
        }
    }

    private fun setupArtList() {
        artList.layoutManager = GridLayoutManager(this, 2)
        (artList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = ChallengeInfoAdapter()
        adapter?.setNewData(arts)
        adapter?.setOnItemClickListener { _, _, position ->
            if (ClickDebouncer.isDuplicateTap()) return@setOnItemClickListener
            arts.getOrNull(position)?.let { openArt(it) }
        }
        artList.adapter = adapter
    }

    private fun bindChallenge() {
        val c = challenge ?: return
        c.refreshDrawArts()
        arts.clear()
        c.arts?.let { arts.addAll(it) }
        adapter?.setNewData(arts)

        supportActionBar?.title = c.title
        levelText.text = getString(R.string.challenge_level, c.index)
        c.bgColors?.let {
            if (it.size >= 2) bgImage.setImageDrawable(bgImage.createGradientDrawable(it[0]!!, it[1]!!))
        }
        if (!c.shadowColor.isNullOrEmpty()) {
            infoLayout.setShadowColor(Color.parseColor(c.shadowColor!!.replace("#", "#59")))
        }
        if (!c.coverImageUrl.isNullOrEmpty()) {
            coverImage.loadUrl(c.coverImageUrl!!)
        }
        updateProgress()
    }

    private fun updateProgress() {
        val c = challenge ?: return
        val total = c.arts?.size ?: 0
        val done = c.getCompleteCount()
        doneText.text = done.toString()
        totalText.text = getString(R.string.unit_art, total)
        progressBar.max = total
        progressBar.progress = done
    }

    /** The art loads first; a tap then goes where the gallery's taps go. */
    private fun openArt(art: ChallengeArt) {
        RxImages.loadBitmapAsync(this, art.imageUrl, success = {
            openChallengeArt(art)
        }, error = {
            showToast(R.string.network_error_retry)
        })
    }

    private fun openChallengeArt(art: ChallengeArt) {
        if (art.drawArt == null) {
            art.refreshDrawArt()
        }
        // Stored before any lock check, as the gallery does.
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        // A finished art opens the wall whatever its lock.
        if (art.drawArt!!.drawCompleted) {
            startActivity(Intent(this, PaintingWallActivity::class.java))
            return
        }
        if (art.type == "subscription" && !BillingManager.get().isPaidSubscriber) {
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.unlock_advanced))
            SubscribeDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }
        if (art.type == "advanced" && !art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
            ArtUnlockDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }
        if (!BillingManager.get().isPaidSubscriber) {
            val ad = InterstitialAdRepo.getInstance()
            // With an ad ready the art opens from the ad's callback; otherwise one is requested
            // for next time and the art opens at once.
            if (ad.isAdReady()) {
                ad.showAd(this) {
                    startActivity(Intent(this, ColorPaintActivity::class.java))
                }
            } else {
                ad.loadAd(this)
                startActivity(Intent(this, ColorPaintActivity::class.java))
            }
            return
        }
        startActivity(Intent(this, ColorPaintActivity::class.java))
    }

    /** An art of this challenge was drawn: its cell and the progress follow, and the lists hear of it. */
    @Subscribe(tags = [Tag("draw-changed")], thread = EventThread.MAIN_THREAD)
    fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        val i = arts.indexOfFirst { it.id == event.art.uuid }
        if (i < 0) return
        arts[i].drawArt = event.art
        adapter?.refreshNotifyItemChanged(i)
        updateProgress()
        RxBus.get().post("challenge-changed", ChallengeChangedEvent(challenge))
    }

    private inner class ChallengeLoadCallback : StickerCallback {
        override fun success() {
            challenge = task?.getValue() as? Challenge
            bindChallenge()
        }

        override fun finish(httpError: HttpError?) {
            if (httpError != null) {
                RxImages.runAfterMinDelay(getStartAt()) {
                    // With nothing shown yet the empty view (with its back button) stays.
                    if (arts.isEmpty()) {
                        stopAnimation()
                        showEmptyView()
                    } else {
                        hideLoading(null, {}, null)
                    }
                }
            } else {
                hideLoading(null, {}, null)
            }
        }
    }

    /** Posted under "challenge-changed" when the user's progress on a challenge changes. */
    class ChallengeChangedEvent(val challenge: Challenge?)

    companion object {
        /** The hand-off key, spelled as the screens that start this one spell it. */
        const val KEY_CHALLENGE = "LEY_BASE_CHALLENGE"
    }
}
