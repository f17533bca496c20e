package app.attr

import com.evrarel.jalnonor.R

/**
 * The styleable arrays that the widgets pass to obtainStyledAttributes and then read by index;
 * each is the R.styleable array of the same widget (res/values/attrs_widget.xml keeps the order).
 */
object StyleableIds {
    @JvmField val streetImageView: IntArray = R.styleable.StreetImageView
    @JvmField val OverlayImageView: IntArray = R.styleable.OverlayImageView
    @JvmField val tintableImageView: IntArray = R.styleable.TintableImageView
    @JvmField val ArtImageView: IntArray = R.styleable.ArtImageView
    @JvmField val CircleProgressBar: IntArray = R.styleable.CircleProgressBar
    /** The served autofittextview library's styleable: 0 minTextSize, 1 precision, 2 sizeToFit. */
    @JvmField val AutoFitText: IntArray = R.styleable.AutofitTextView
}
