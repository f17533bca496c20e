/*
 * Progress bar that only forwards its constructor arguments to ProgressBar and adds no behaviour.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AnimProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr){

}
