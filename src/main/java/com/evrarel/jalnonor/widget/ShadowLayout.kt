package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A layout that paints a shadow behind its children (the About screen's top and bottom panels);
 * it reads the same ShadowLayout attributes as ShadowLayoutChallenge, which does the work.
 */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ShadowLayoutChallenge(context, attrs, defStyleAttr)
