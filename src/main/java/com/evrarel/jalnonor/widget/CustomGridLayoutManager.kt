package com.evrarel.jalnonor.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The gallery grid's layout manager: spanCount columns, vertical.
 */
class CustomGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
