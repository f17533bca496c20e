package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A TextView whose text shrinks to fit its width: the served autofittextview library's view
 * (attributes minTextSize, precision, sizeToFit) under the name the layouts use.
 */
class AutofitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : me.grantland.widget.AutofitTextView(context, attrs, defStyle)
