package com.evrarel.jalnonor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.LoadingActivity
import app.core.KeyValueStore
import app.dialog.TipDialogFragment
import app.migration.DrawArtMigration
import app.ui.binding.ActivityColorPaintBinding
import app.util2.PaintTool
import com.bumptech.glide.Glide
import com.cyroren.colour.utils.ImageProcessor
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.ColorPaint
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.drawboard.ColorBoardView
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jalnonor.ui.ColorPaletteAdapter
import java.io.File
import java.io.FileOutputStream
import model.ColorMod
import model.ColorPath
import model.ColorPool
import model.DrawUnit2
import model.TouchAnchor
import util.RewardConfig

/**
 * Colour by numbers. The art arrives in KeyValueStore under KEY_BASE_ART (Art, ChallengeArt,
 * DayArt, StreetArt, WorkArt or PixelArt; KEY_BASE_ART_BY_MY marks one opened from My Art) and is
 * removed on read. Its image gives the cells (BoardPainter), its DrawArt the saved paths; the user
 * picks a number in the palette and taps cells, or uses the brush and bucket while uses of them
 * are left (TipDialogFragment offers more). Progress is saved to the DrawArt when the screen
 * pauses; when every cell is right the art is completed and PaintingWallActivity opens.
 */
class ColorPaintActivity : LoadingActivity(), ColorPaletteAdapter.OnColorSelectListener,
    ColorBoardView.OnBoardTouchListener {

    private lateinit var binding: ActivityColorPaintBinding
    private var baseArt: Any? = null
    private var isMyArt = false
    private var drawArt: DrawArt? = null
    private var imageSource: Any? = null
    private var boardPainter: BoardPainter? = null
    private var units: Array<Array<DrawUnit2>>? = null
    private val colorPaints = ArrayList<ColorPaint>()
    private var paletteAdapter: ColorPaletteAdapter? = null
    private var colorMod = ColorMod()
    /** Set by every paint and cleared by a save, so an untouched art is never written. */
    private var changed = false
    /** Whether the brush stroke under way has coloured a cell (and so costs one brush). */
    private var strokePainted = false
    /** 0 while time is not counted: before the board is ready and once the art is completed. */
    private var editStartTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        baseArt = KeyValueStore.getInstance().map.remove("KEY_BASE_ART")
        isMyArt = KeyValueStore.getInstance().map.remove("KEY_BASE_ART_BY_MY") as? Boolean ?: false
        readArt()
        if (drawArt?.uuid.isNullOrBlank() || imageSource == null) {
            finish()
            return
        }

        binding = ActivityColorPaintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(R.layout.layout_color_paint)
        }
        initViews()

        binding.colorList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.boardView.setOnBoardTouchListener(this)
        binding.brushButton.setOnClickListener { onToolClicked("brush") }
        binding.bucketButton.setOnClickListener { onToolClicked("bucket") }
        updateTools()
        loadBoard()
    }

    /** Takes the DrawArt and the image of whichever art was handed over. */
    private fun readArt() {
        when (val art = baseArt) {
            is Art -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                imageSource = art.imageUrl
            }
            is ChallengeArt -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                imageSource = art.imageUrl
            }
            is DayArt -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                imageSource = art.imageUrl
            }
            is StreetArt -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                imageSource = art.imageUrl
            }
            is PixelArt -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                // A photo turned into pixel art is a PNG file the app wrote; imageUrl is its path.
                imageSource = art.imageUrl?.let { File(it) }
            }
            is WorkArt -> {
                if (art.drawArt == null) art.refreshDrawArt()
                drawArt = art.drawArt
                // A creation's picture is its drawing cache file.
                imageSource = if (art.drawArt?.hasDrawCache == true) art.drawArt!!.drawCacheFile else art.imageUrl
            }
        }
    }

    private fun loadBoard() {
        showLoading {
            Observable.create<Array<Array<DrawUnit2>>> {
                it.onNext(buildUnits())
                it.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilDestroy())
                .subscribe({ onUnitsLoaded(it) }, {
                    it.printStackTrace()
                    showEmptyView()
                })
        }
    }

    /**
     * Runs on the io thread (Glide's submit().get() blocks). The cells come from the image's
     * colours and grays; the saved paths are painted back on them, through the saved palette
     * (pools) when there is one.
     */
    private fun buildUnits(): Array<Array<DrawUnit2>> {
        val art = drawArt!!
        val future = Glide.with(applicationContext).asBitmap().load(imageSource).submit()
        val bitmap = future.get()
        val grayBitmap = ImageProcessor.toGrayscale(bitmap)
        val pixels = BoardPainter.readBitmapPixels(bitmap)
        val grayPixels = BoardPainter.readBitmapPixels(grayBitmap)
        val width = bitmap.width
        Glide.with(applicationContext).clear(future)
        grayBitmap.recycle()

        val pathBytes = art.drawPath
        val paths: ArrayList<ColorPath> = if (pathBytes != null && pathBytes.isNotEmpty()) {
            DrawArt.getColorPathsFromByteArray(pathBytes)
        } else {
            arrayListOf()
        }
        val painter = BoardPainter(paths)
        val poolBytes = art.drawPool
        val paints: ArrayList<ColorPaint>
        val grid = if (poolBytes != null && poolBytes.isNotEmpty()) {
            val skinColors = DrawArt.getColorPoolsFromByteArray(poolBytes).associateBy { it.color }
            val resetColors = arrayListOf<ColorPool>()
            val units = painter.rebuildUnitsFromPaths(pixels, grayPixels, skinColors, width, resetColors)
            paints = BoardPainter.createPaintsFromResets(resetColors, skinColors)
            units
        } else {
            val colors = arrayListOf<Int>()
            val grayColors = arrayListOf<Int>()
            val units = painter.buildAndUpload(art, pixels, grayPixels, width, colors, grayColors)
            paints = BoardPainter.createColorPaints(colors, grayColors)
            units
        }
        BoardPainter.recountPools(paints, grid, false)
        colorPaints.clear()
        colorPaints.addAll(paints)
        boardPainter = painter
        return grid
    }

    private fun onUnitsLoaded(grid: Array<Array<DrawUnit2>>) {
        units = grid
        binding.boardView.setUnits(grid)
        paletteAdapter = ColorPaletteAdapter(colorPaints).also {
            it.setOnSelectListener(this)
            binding.colorList.adapter = it
        }
        selectColor(BoardPainter.firstIncompletePoolIndex(colorPaints))
        BoardPainter.updateArtUnitTotals(colorPaints, drawArt!!)
        updateTitle()
        updateStartTime()
        hideLoading(null, null, null)
    }

    /** Selects palette [position] (nothing when it is -1) and marks its cells on the board. */
    private fun selectColor(position: Int) {
        if (position !in colorPaints.indices) return
        paletteAdapter?.setSelectedIndex(position)
        paletteAdapter?.notifyDataSetChanged()
        colorMod.update(colorPaints[position].color, position + 1)
        binding.boardView.setSelectedIndex(position + 1)
        binding.colorList.scrollToPosition(position)
    }

    override fun onColorSelected(color: Int, position: Int) {
        colorMod.update(color, position + 1)
        binding.boardView.setSelectedIndex(position + 1)
    }

    override fun onColorReselected(color: Int, position: Int) {
    }

    override fun onBoardTouched(anchor: TouchAnchor, first: Boolean) {
        val grid = units ?: return
        val painter = boardPainter ?: return
        when {
            colorMod.isBrush() -> {
                val painted = painter.paintNeighbours(grid, anchor, colorPaints)
                if (!painted.isNullOrEmpty()) {
                    strokePainted = true
                    onUnitsPainted(painted)
                }
            }
            colorMod.isBucket() -> {
                if (!first || !colorMod.hasColorIndex()) return
                val filled = arrayListOf<DrawUnit2>()
                painter.floodFillAt(grid, colorMod.color, colorMod.index, anchor) { filled.add(it) }
                if (filled.isNotEmpty()) {
                    onToolUsed()
                    onUnitsPainted(filled)
                }
            }
            else -> {
                if (!colorMod.hasColorIndex()) return
                val unit = painter.paintUnitAt(grid, colorPaints, colorMod.color, colorMod.index, anchor)
                if (unit != null) onUnitsPainted(listOf(unit))
            }
        }
    }

    override fun onBoardReleased() {
        if (strokePainted) {
            strokePainted = false
            onToolUsed()
        }
    }

    /**
     * Counts the cells that are now right (a wrong colour counts nothing), marks finished colours
     * in the palette, moves on to the next open colour when the selected one is done, and
     * completes the art once every colour is.
     */
    private fun onUnitsPainted(painted: List<DrawUnit2>) {
        painted.forEach { BoardPainter.countRightUnit(colorPaints, it) }
        changed = true
        BoardPainter.updateArtUnitTotals(colorPaints, drawArt!!)
        binding.boardView.invalidate()
        paletteAdapter?.notifyDataSetChanged()
        updateTitle()

        if (BoardPainter.allPoolsCompleted(colorPaints)) {
            onArtCompleted()
            return
        }
        val selected = colorMod.index - 1
        if (selected in colorPaints.indices && colorPaints[selected].completed) {
            selectColor(BoardPainter.firstIncompletePoolIndex(colorPaints))
        }
    }

    /**
     * Records the completion and the share reward, saves, and opens the finished art with the
     * board it was made on.
     */
    private fun onArtCompleted() {
        val art = drawArt!!
        art.drawCompleted = true
        if (art.firstDrawCompletedTime == 0L) art.firstDrawCompletedTime = System.currentTimeMillis()
        // The share reward the wall offers, assigned as StreetActivity does for a street: only
        // before the first share and only where still unset.
        if (!art.hasShared) {
            if (art.shareRewardBrush == 0) art.shareRewardBrush = RewardConfig.instance.brushReward()
            if (art.shareRewardBucket == 0) art.shareRewardBucket = RewardConfig.instance.bucketReward()
        }
        saveProgress()

        val store = KeyValueStore.getInstance()
        store.put(PaintingWallActivity.getDrawUnitsKey(), units!!)
        store.put(PaintingWallActivity.getDrawPathsKey(), ArrayList(boardPainter!!.getDrawPaths()))
        store.put("KEY_BASE_ART", baseArt!!)
        store.put("KEY_BASE_ART_BY_MY", isMyArt)
        startActivity(Intent(this, PaintingWallActivity::class.java))
        finish()
    }

    private fun toolMode(type: String): String? = when (type) {
        "brush" -> PaintTool.brushMode()
        "bucket" -> PaintTool.bucketMode()
        else -> null
    }

    /**
     * A second tap puts the tool down. A subscriber, or a user with uses left, takes it; anyone
     * else is offered more by TipDialogFragment, which reads the type under KEY_PROP_TYPE.
     */
    private fun onToolClicked(type: String) {
        val mode = toolMode(type) ?: return
        if (colorMod.mode == mode) {
            PaintTool.deselect(mode, false)
            setColorMode()
            return
        }
        if (BillingManager.get().isPaidSubscriber || PaintTool.count(mode) > 0) {
            selectColorModType(type)
            return
        }
        KeyValueStore.getInstance().put("KEY_PROP_TYPE", type)
        TipDialogFragment().showFragment(supportFragmentManager, "tip")
    }

    /** Puts the board in "brush" or "bucket" mode; TipDialogFragment calls it after a reward. */
    fun selectColorModType(type: String) {
        val mode = toolMode(type) ?: return
        PaintTool.select(mode, false)
        colorMod = ColorMod(mode, colorMod.color, colorMod.index)
        updateTools()
    }

    private fun setColorMode() {
        colorMod = ColorMod(colorMod.color, colorMod.index)
        updateTools()
    }

    /**
     * Pays one use of the tool in hand (subscribers pay nothing); a use given by a reward has no
     * count to pay from. With none left the tool is put down.
     */
    private fun onToolUsed() {
        if (BillingManager.get().isPaidSubscriber) return
        val mode = colorMod.mode
        PaintTool.spend(mode)
        if (PaintTool.count(mode) <= 0) {
            PaintTool.deselect(mode, false)
            setColorMode()
        }
        updateTools()
    }

    private fun updateTools() {
        binding.brushButton.text = getString(R.string.color_paint_brush, PaintTool.count(PaintTool.brushMode()))
        binding.bucketButton.text = getString(R.string.color_paint_bucket, PaintTool.count(PaintTool.bucketMode()))
        binding.brushButton.isSelected = colorMod.isBrush()
        binding.bucketButton.isSelected = colorMod.isBucket()
    }

    private fun updateTitle() {
        val art = drawArt ?: return
        val percent = if (art.totalUnit > 0) (art.rightUnit * 100 / art.totalUnit).toInt() else 0
        supportActionBar?.customView?.findViewById<TextView>(R.id.tvTitle)?.text =
            getString(R.string.color_paint_progress, percent)
    }

    override fun onResume() {
        super.onResume()
        updateStartTime()
        if (::binding.isInitialized) updateTools()
    }

    override fun onPause() {
        super.onPause()
        saveProgress()
    }

    override fun onCloseRequested() {
        finish()
    }

    private fun updateStartTime() {
        editStartTime = if (units != null && drawArt?.drawCompleted == false) System.currentTimeMillis() else 0L
    }

    private fun accumulateUsedTime() {
        if (editStartTime != 0L) {
            drawArt!!.usedTime += ((System.currentTimeMillis() - editStartTime) / 1000).toInt()
        }
        updateStartTime()
    }

    /**
     * Saves what changed since the last save: the paths, the palette (pools), the counts, the
     * time spent and the board's picture (the draw cache My Art shows), then posts draw-changed.
     */
    private fun saveProgress() {
        val art = drawArt ?: return
        val painter = boardPainter ?: return
        accumulateUsedTime()
        if (!changed) return
        changed = false

        BoardPainter.updateArtUnitTotals(colorPaints, art)
        art.drawUpdateDate = System.currentTimeMillis()
        art.lastSaveTime = art.drawUpdateDate
        // The paths are written as 12-byte records, which the readers tell by this flag.
        art.isChangePath = true
        val pathBytes = painter.pathsToBytes()
        val poolBytes = DrawArt.convertPoolsToByteArray(colorPaints.map {
            ColorPool(it.resetColor, it.resetGrayColor, it.color, it.grayColor)
        })
        // A creation whose picture is its draw cache keeps that file as the source image.
        val picture = if (imageSource == art.drawCacheFile) null else binding.boardView.renderBitmap()
        Observable.create<Unit> {
            art.uploadDrawPath(pathBytes)
            if (poolBytes != null) art.uploadDrawPool(poolBytes)
            DrawArtMigration.getInstance().save(art)
            picture?.let { bitmap ->
                FileOutputStream(art.drawCacheFile).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                bitmap.recycle()
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { it.printStackTrace() }, { art.notifyDrawChanged() })
    }
}
