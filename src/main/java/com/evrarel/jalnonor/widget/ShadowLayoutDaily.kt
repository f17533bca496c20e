package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The shadowed panel of the daily and painting screens; its shadow colour is set from code
 * (setShadowColor). Drawing is ShadowLayoutChallenge's, with the same ShadowLayout attributes.
 */
class ShadowLayoutDaily @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ShadowLayoutChallenge(context, attrs, defStyleAttr)
