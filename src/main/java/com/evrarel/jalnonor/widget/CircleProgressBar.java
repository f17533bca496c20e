/*
 * A custom view that draws a circular progress indicator in one of three styles: radial tick
 * lines, a filled pie or a stroked arc. The constructor reads the attributes and then configures
 * two paints. onSizeChanged derives the center, the radius and the drawing rectangle, then builds
 * the gradient shader, which depends on that geometry. onDraw rotates the canvas by the start
 * degree and dispatches on the style, painting the background before the progress on top. Setters
 * update state and invalidate, and only the progress is kept across saved instance state.
 */
package com.evrarel.jalnonor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.attr.StyleableIds;

public class CircleProgressBar extends View {

    /**
     * Bounds for the arc and pie styles: the square around the center, inset by half the stroke
     * width so strokes stay inside the view.
     */
    private final RectF progressRect = new RectF();
    private final Rect textBounds = new Rect();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Center and radius are set in onSizeChanged from the view size and stay 0 until the first
     * layout.
     */
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Selects the gradient in updateShader: 0 is linear, 1 is radial and 2 is sweep. Any other
     * value leaves no shader.
     */
    private int shaderType;

    /**
     * 最大进度
     */
    private int max = 100;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 记录刻度数目
     */
    private int lineCount;

    /**
     * 刻度线长度
     */
    private float lineWidth;

    /**
     * 进度条的宽度
     */
    private float strokeWidth;

    /**
     * 文字的大小
     */
    private float textSize;

    /**
     * 进度条的颜色
     */
    private int startColor;

    /**
     * 进度条的颜色
     */
    private int endColor;

    /**
     * 文字的颜色
     */
    private int textColor;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 开始差值
     */
    private int startDegree;

    /**
     * 是否绘制背景部分
     */
    private boolean drawBackgroundOutsideProgress;

    /**
     * 进度条的样式：实心或者空心
     */
    private int style;

    /**
     * 线条风格
     */
    private Paint.Cap cap;

    /**
     * 自定义文字内容
     */
    private ProgressFormatter formatter = new DefaultProgressFormatter();

    /**
     * Attributes must be read before initPaints runs, because initPaints copies the style, stroke
     * width, colors and cap into the paints.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before truncating, so the result is
     * rounded. For example, 4dp at density 1.5 gives 6.5, which becomes 6.
     */
    private int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws lineCount ticks spaced evenly around the circle, each running from radius - lineWidth
     * out to radius. Ticks below the progress count get progressPaint drawn over the background.
     */
    private void drawLines(Canvas canvas) {
        //每个刻线的夹角
        final float angle = (float) (2 * Math.PI / lineCount);

        //刻线的起点从圆心位置（0）逆时针分布
        float innerX;
        float innerY;
        float outX;
        float outY;
        // Ticks reach the full view radius, not the inset progressRect, so stroke width does not
        // shorten them.
        final float maxLineLength = radius;
        final float minLineLength = maxLineLength - lineWidth;

        //根据进度计算走过的刻线数目
        int progressAngle = (int) (progress / (float) max * lineCount);
        // The lit-tick count is truncated. For example, with 45 ticks and progress 50 of 100, 22.5
        // becomes 22 lit ticks.
        for (int i = 0;i < lineCount; i++) {
            //逆时针
            float cos = (float) Math.cos(-i * angle);
            float sin = (float) Math.sin(-i * angle);

            //计算刻线的起点和终点
            innerX = centerX + (cos * minLineLength);
            // Subtracting y matches screen coordinates. Together with the negated angle, tick i
            // lands i*angle clockwise on screen from the positive x axis, before the rotation in
            // onDraw.
            innerY = centerY - (sin * minLineLength);
            outX = centerX + (cos * maxLineLength);
            outY = centerY - (sin * maxLineLength);

            //画背景
            if (drawBackgroundOutsideProgress) {
                // With background-outside-progress on, background ticks are drawn only where no
                // progress tick will cover them. Otherwise every tick gets a background stroke
                // first.
                if (i >= progressAngle) {
                    canvas.drawLine(innerX, innerY, outX, outY, backgroundPaint);
                }
            } else {
                canvas.drawLine(innerX, innerY, outX, outY, backgroundPaint);
            }

            if (i < progressAngle) {
                canvas.drawLine(innerX, innerY, outX, outY, progressPaint);
            }
        }
    }

    /**
     * Style 1 draws the pie and style 2 the arc. Any other value falls back to tick lines.
     */
    private void drawProgress(Canvas canvas) {
        switch (style) {
            case 1:
                drawPieProgress(canvas);
                break;
            case 2:
                drawArcProgress(canvas);
                break;
            default:
                drawLines(canvas);
                break;
        }
    }

    /**
     * Progress sweeps from angle 0, which onDraw's rotation moves to startDegree. For example,
     * progress 25 of 100 sweeps 90 degrees, and the background then covers the remaining 270
     * degrees starting at 90.
     */
    private void drawArcProgress(Canvas canvas) {
        if (drawBackgroundOutsideProgress) {
            final float sweepAngle = progress * 360.0f / max;
            canvas.drawArc(progressRect, sweepAngle, 360.0f - sweepAngle, false, backgroundPaint);
        } else {
            canvas.drawArc(progressRect, 0, 360, false, backgroundPaint);
        }

        canvas.drawArc(progressRect, 0, progress * 360.0f / max, false, progressPaint);
    }

    /**
     * Uses the same sweep math as the arc, but useCenter is true so each wedge joins the center,
     * and the paints are FILL in this style.
     */
    private void drawPieProgress(Canvas canvas) {
        if (drawBackgroundOutsideProgress) {
            final float sweepAngle = progress * 360.0f / max;
            canvas.drawArc(progressRect, sweepAngle, 360.0f - sweepAngle, true, backgroundPaint);
        } else {
            canvas.drawArc(progressRect, 0, 360, true, backgroundPaint);
        }

        canvas.drawArc(progressRect, 0, progress * 360.0f / max, true, progressPaint);
    }

    /**
     * Reads each styled attribute by index into its field, falling back to a default, then
     * recycles the pooled TypedArray.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CircleProgressBar);

        // 刻度数目（默认45个）
        lineCount = a.getInt(1, 45);

        // 进度条风格 （默认为0）
        style = a.getInt(12, 0);

        // 渐变模式 (默认为0)
        shaderType = a.getInt(5, 0);

        // 线条风格
        cap = a.hasValue(8)
                ? Paint.Cap.values()[a.getInt(8, 0)]
                : Paint.Cap.BUTT;

        // The dimension defaults go through dpToPx, so, like the attribute values, they are in
        // pixels.
        lineWidth = a.getDimensionPixelSize(2, dpToPx(getContext(), 4));
        textSize = a.getDimensionPixelSize(11, dpToPx(getContext(), 11));
        strokeWidth = a.getDimensionPixelSize(9, dpToPx(getContext(), 1));

        startColor = a.getColor(6, Color.parseColor("#fff2a670"));
        endColor = a.getColor(4, Color.parseColor("#fff2a670"));
        textColor = a.getColor(10, Color.parseColor("#fff2a670"));
        backgroundColor = a.getColor(3, Color.parseColor("#ffe3e3e5"));
        // The default of -90 rotates the drawing so that progress starts at the top rather than at
        // the right.
        startDegree = a.getInt(7, -90);
        drawBackgroundOutsideProgress = a.getBoolean(0, false);

        a.recycle();
    }

    /**
     * Only the pie style fills, while the tick and arc styles stroke. The shader is not set here
     * because it needs the size from onSizeChanged.
     */
    private void initPaints() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        progressPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(startColor);
        progressPaint.setStrokeCap(cap);

        backgroundPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(cap);
    }

    /**
     * Equal start and end colors mean a flat color, so any earlier shader is cleared. Otherwise
     * the gradient is rebuilt from the current center, radius and progressRect, so this must run
     * after those are set.
     */
    private void updateShader() {
        if (startColor == endColor) {
            progressPaint.setShader(null);
            progressPaint.setColor(startColor);
            return;
        }

        Shader shader = null;

        switch (shaderType) {
            case 0: {
                // The gradient runs from the top of the rectangle to its bottom, and rotating it
                // 90 degrees about the center turns it horizontal across the circle.
                shader = new LinearGradient(progressRect.left, progressRect.top, progressRect.left, progressRect.bottom, startColor, endColor, Shader.TileMode.CLAMP);

                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(90, centerX, centerY); // 在android坐标系计算 等价 正常坐标系 -90度（从X轴，顺时针）
                shader.setLocalMatrix(rotateMatrix);
            } break;

            case 1: {
                // A radial gradient needs a positive radius, so no shader is built before the
                // first size pass.
                if (radius > 0) {
                    shader = new RadialGradient(centerX, centerY, radius, startColor, endColor, Shader.TileMode.CLAMP);
                }
            } break;

            case 2: {
                // 圆心角，用线宽和半径计算出来
                final float circleAngle = (float) (strokeWidth / Math.PI * 2 / radius);

                // A butt-capped arc needs no offset. Any other cap or style rotates the sweep back
                // by that many degrees, which moves the gradient's start to before angle 0.
                float degrees = (cap == Paint.Cap.BUTT && style == 2) ? 0 : (float) Math.toDegrees(circleAngle);
                degrees = -degrees;

                shader = new SweepGradient(centerX, centerY, new int[] { startColor, endColor }, new float[] { 0, 1 });

                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(degrees, centerX, centerY);
                shader.setLocalMatrix(rotateMatrix);
            } break;
        }

        progressPaint.setShader(shader);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getStartDegree() {
        return startDegree;
    }

    /**
     * The rotation is saved and restored so that startDegree turns only this view's progress
     * drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        canvas.rotate(startDegree, centerX, centerY);
        drawProgress(canvas);

        canvas.restore();
    }

    /**
     * Restoring goes through setProgress so the view redraws with the saved value.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        final SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(parcelable);
        savedState.progress = progress;
        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = (w / 2);
        centerY = (h / 2);
        // The center comes from integer halves of the size, and the radius is the smaller half.
        // For example, 300x200 gives a center of (150,100) and a radius of 100.
        radius =  Math.min(centerX, centerY);

        progressRect.top = centerY - radius;
        progressRect.bottom = centerY + radius;
        progressRect.left = centerX - radius;
        progressRect.right = centerX + radius;

        // The shader is built from the full square before the inset below, so gradients span the
        // outer radius while strokes sit inside it.
        updateShader();

        progressRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
    }

    public void setCap(Paint.Cap cap) {
        // The cap is stored as well as set on the paints because updateShader reads it to choose
        // the sweep offset.
        this.cap = cap;
        progressPaint.setStrokeCap(cap);
        backgroundPaint.setStrokeCap(cap);
        invalidate();
    }

    /**
     * 是否绘制背景部分
     * @param drawBackgroundOutsideProgress 布尔
     */
    public void setDrawBackgroundOutsideProgress(boolean drawBackgroundOutsideProgress) {
        this.drawBackgroundOutsideProgress = drawBackgroundOutsideProgress;
        invalidate();
    }

    /**
     * 设置刻度数量
     * @param lineCount 刻度数量
     */
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        invalidate();
    }

    /**
     * 设置刻度长度
     * @param lineWidth 刻度长度
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /**
     * 设置最大进度
     * @param max 最大进度
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * 设置当前进度
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 进度条背景颜色
     * @param color 颜色
     */
    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * 进度条结束颜色
     * @param color 颜色
     */
    public void setProgressEndColor(int color) {
        // Colors feed the gradient, so the shader is rebuilt. If the colors end up equal, it
        // switches to a flat color.
        endColor = color;
        updateShader();
        invalidate();
    }

    /**
     * 进度条格式化
     * @param formatter 进度条文字格式化
     */
    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    /**
     * 进度条开始颜色
     * @param color 颜色
     */
    public void setProgressStartColor(int color) {
        this.startColor = color;
        updateShader();
        invalidate();
    }

    /**
     * 进度条宽度
     * @param strokeWidth 宽度
     */
    public void setProgressStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
        // Resets the rectangle to the full square, rebuilds the shader, then insets by the new
        // half width. This is the same order as onSizeChanged, so insets never pile up across
        // calls.
        progressRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        updateShader();
        progressRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
        invalidate();
    }

    /**
     * 进度条文字颜色
     * @param color 进度条文字颜色
     */
    public void setProgressTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * 进度条文字大小
     * @param size 进度条文字大小
     */
    public void setProgressTextSize(float size) {
        this.textSize = size;
        invalidate();
    }

    /**
     * 设置着色器
     * @param type 着色器类型(0.线性渐变 1.径向渐变 2.扫描渐变)
     */
    public void setShader(int type) {
        shaderType = type;
        updateShader();
        invalidate();
    }

    /**
     * 开始绘制点
     * @param degree 起始角度
     */
    public void setStartDegree(int degree) {
        this.startDegree = degree;
        invalidate();
    }

    /**
     * 设置样式
     * @param style 进度条样式 0.刻度线 1.实心圆 2.空心圆
     */
    public void setStyle(int style) {
        // Pie style needs FILL paints, and every other style strokes, matching initPaints.
        this.style = style;
        progressPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    /**
     * Carries the progress through the parcel after the superclass state. writeToParcel and the
     * Parcel constructor must keep this same order.
     */
    private static final class SavedState extends BaseSavedState {

        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    private static final class DefaultProgressFormatter implements ProgressFormatter {

    }

    /**
     * Declares no methods, and the view only stores the instance passed to setProgressFormatter.
     */
    public interface ProgressFormatter {

    }
}
