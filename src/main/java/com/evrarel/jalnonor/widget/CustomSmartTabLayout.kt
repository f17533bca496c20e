package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import com.ogaclejapan.smarttablayout.SmartTabLayout

/**
 * The tab strip above the app's pagers (setViewPager, setCustomTabView, setDistributeEvenly come
 * from SmartTabLayout).
 */
class CustomSmartTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : SmartTabLayout(context, attrs, defStyle)
