/*
 * Draws a stepped progress track. It starts as a vertical stub at one edge, curves into a
 * horizontal line across the middle, and curves out into a vertical stub at the opposite edge.
 * onSizeChanged derives six corner points from the view size and direction. Each onDraw turns
 * those points into a Path, places faded dots along its whole length, and strokes the first
 * progress/maxProgress share of it on top. Attributes seed the colors, stroke width, dot spacing,
 * progress and direction; the setters change these and ask for a redraw.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.evrarel.jalnonor.R
import util.ViewUtils

class StageProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var width: Int = 0
    private var height:Int = 0
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    /**
     * One sixth of the height; the track runs from centerY minus 3 units to centerY plus 3 units,
     * which is the full height.
     */
    private var unit: Float = 0f
    private var points: MutableList<PointF> = ArrayList()
    private var midPoint: PointF? = null
    private var linePaint: Paint = Paint()
    private var dotPaint: Paint = Paint()
    private var tintPaint: Paint = Paint()
    private val trackPath = Path()
    private var lineColor: Int = Color.RED
    private var dotColor:Int = Color.RED
    private var baseColor:Int = Color.RED
    private var strokeWidth: Float = ViewUtils.dp(5).toFloat()
    private var dotSpacing:Float = ViewUtils.dp(20).toFloat()
    private var arrowSize:Float = ViewUtils.dp(12).toFloat()
    private var maxProgress:Int = 100
    // 0 = left, 1 = right
    private var direction:Int = 1
    private var progress:Int = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StageProgressView)

        this.lineColor = ta.getColor(R.styleable.StageProgressView_spvLineColor, Color.RED)
        this.dotColor = ta.getColor(R.styleable.StageProgressView_spvDotColor, Color.RED)
        this.strokeWidth = ta.getDimension(R.styleable.StageProgressView_spvStrokeWidth, ViewUtils.dp(5).toFloat())
        this.dotSpacing = ta.getDimension(R.styleable.StageProgressView_spvDotSpacing, ViewUtils.dp(20).toFloat())
        this.maxProgress = ta.getInteger(R.styleable.StageProgressView_spvMaxProgress, 100)
        this.progress = ta.getInteger(R.styleable.StageProgressView_spvProgress, 0)
        // The attribute default of 0 makes the bar left-facing when no direction is set, although
        // the field starts at 1.
        this.direction = ta.getInteger(R.styleable.StageProgressView_spvDirection, 0)
        ta.recycle()

        configureLinePaint()
        configureDotPaint()
    }

    /**
     * Straight segments join the points. Each bend is a quadratic curve whose control point sits
     * where a right-angle corner would be, such as (points[1].x, points[2].y), which rounds the
     * turn. All six points must be present.
     */
    private fun buildPath(path: Path) {

        path.moveTo(points[0].x, points[0].y)
        path.lineTo(points[1].x, points[1].y)
        path.quadTo(points[1].x, points[2].y, points[2].x, points[2].y)
        path.lineTo(points[3].x, points[3].y)
        path.quadTo(points[4].x, points[3].y, points[4].x, points[4].y)
        path.lineTo(points[5].x, points[5].y)
    }

    private fun drawProgress(path: Path, canvas: Canvas?) {

        // Whole percent by integer division; for example, progress 37 of 200 gives 3700 / 200 =
        // 18. maxProgress must be nonzero.
        val p = (this.progress * 100 / this.maxProgress)

        val pathMeasure = PathMeasure()
        pathMeasure.setPath(path, false)

        trackPath.reset()

        val position = floatArrayOf(0.0f, 0.0f)
        val length = pathMeasure.length * p / 100
        // Copies the path's first length pixels into trackPath, starting with a moveTo, so only
        // the completed part is stroked.
        pathMeasure.getSegment(0f, length, trackPath,true)
        pathMeasure.getPosTan(length, position, null)

        canvas?.drawPath(trackPath, linePaint)

    }

    private fun drawStages(path: Path, canvas: Canvas?) {

        val pathMeasure = PathMeasure()
        pathMeasure.setPath(path, false)

        val position = floatArrayOf(0.0f, 0.0f)
        val total = pathMeasure.length
        // Dots start a quarter stroke in and repeat every dotSpacing pixels, each with radius
        // strokeWidth / 2. The spacing is truncated to an Int and must be at least 1, since a step
        // of 0 throws.
        val begin = this.strokeWidth / 4

        for(i in begin.toInt() until total.toInt() step dotSpacing.toInt()) {

            pathMeasure.getPosTan(i.toFloat(), position, null)
            canvas?.drawCircle(position[0], position[1], this.strokeWidth/2, dotPaint)
        }
    }

    private fun buildPoints() {
        points = ArrayList()
        // Adding strokeWidth to each horizontal padding keeps the round caps inside the view.
        val leftOffset = paddingLeft + strokeWidth
        val rightOffset = paddingRight + strokeWidth
        // Left direction starts at the top left and ends at the bottom right; the other branch
        // mirrors it horizontally. With height 60, unit 10 and centerY 30, the y values are 0, 10,
        // 30, 30, 50, 60.
        if (this.isLeftDirection()) {
            points.add(PointF(leftOffset, centerY - unit * 3f))
            points.add(PointF(leftOffset, centerY - unit * 2f))
            points.add(PointF(leftOffset + unit * 2f, centerY))
            points.add(PointF(width - rightOffset - unit * 2f, centerY))
            points.add(PointF(width - rightOffset, centerY + unit * 2f))
            points.add(PointF(width - rightOffset, centerY + unit * 3f))
            midPoint = PointF(leftOffset + (unit * 3) / 2, centerY / 2f)
        } else {
           points.add(PointF(width - rightOffset, centerY - unit * 3f))
           points.add(PointF(width - rightOffset, centerY - unit * 2f))
           points.add(PointF(width - rightOffset - unit * 2f, centerY))
           points.add(PointF(leftOffset + unit * 2f, centerY))
           points.add(PointF(leftOffset, centerY + unit * 2f))
           points.add(PointF(leftOffset, centerY + unit * 3f))
           midPoint = PointF(width - rightOffset - (unit * 3) / 2, centerY / 2f)
        }
    }

    private fun configureLinePaint() {
        linePaint.color = this.lineColor
        linePaint.strokeWidth = this.strokeWidth
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
    }

    private fun configureDotPaint() {
        dotPaint.color = this.dotColor
        dotPaint.strokeWidth = this.strokeWidth
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.FILL
        // 102 of 255 is 40% opacity, so the dots sit faded under the solid progress stroke.
        dotPaint.alpha = 102

    }

    private fun isLeftDirection():Boolean {
        // Only 0 means left; any other value draws right-facing.
        return (this.direction == 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // There is nothing to draw until onSizeChanged has produced the points.
        if(this.points.isNullOrEmpty()) {
            return
        }

        canvas.save()

        val path = Path()
        buildPath(path)

        // Dots are drawn first so the progress stroke covers the ones it passes.
        drawStages(path, canvas)
        drawProgress(path, canvas)

        canvas.restore()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val defWidth = ViewUtils.dp(160)
        val defHeight = ViewUtils.dp(52)

        var desiredWidth = defWidth
        var desiredHeight = defHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        //测量宽度
        when (widthMode) {
            MeasureSpec.EXACTLY -> desiredWidth = widthSize
            // For wrap content, the 160 by 52 dp default is capped by the parent's limit.
            MeasureSpec.AT_MOST -> desiredWidth = Math.min(defWidth, widthSize)
            else -> desiredWidth = heightSize
        }

        //测量高度
        when (heightMode) {
            MeasureSpec.EXACTLY -> desiredHeight = heightSize
            MeasureSpec.AT_MOST -> desiredHeight = Math.min(defHeight, heightSize)
            else -> desiredHeight = widthSize
        }

        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            desiredWidth = defWidth
            desiredHeight = defHeight
        }

        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        width = this.getWidth()
        height = this.getHeight()

        centerX = width/ 2f
        centerY = height/ 2f
        unit = height/6f

        // Every point depends on the size, so the points are rebuilt here.
        buildPoints()
    }

    fun setColor(color: Int) {
        this.baseColor = color
        this.lineColor = color
        this.dotColor = color
        // setColor also replaces alpha, so the dots' 40% alpha is restored right after.
        this.tintPaint.setColor(color)
        this.linePaint.setColor(color)
        this.dotPaint.setColor(color)
        this.dotPaint.setAlpha(102)
        postInvalidate()
    }

    fun setDirection(isLeft: Boolean) {
        this.direction = if (isLeft) 0 else 1
        // Points are rebuilt from the current size so the mirrored track shows on the next draw.
        buildPoints()
        postInvalidate()
    }

    fun setPadding(padding: Float) {
        // This sets the distance between dots, not view padding.
        this.dotSpacing = padding
        postInvalidate()
    }

    fun setProgress(progress: Int) {
        // Progress is not clamped to maxProgress; drawProgress derives the drawn share from it.
        this.progress = progress
        postInvalidate()
    }

    fun setWidth(width: Float) {
        // Only the paints change; the dot radius and edge offsets still come from strokeWidth.
        this.linePaint.strokeWidth = width
        this.dotPaint.strokeWidth = width
        postInvalidate()
    }

}
