package common

import android.content.Context
import app.core.ApplicationProxy
import util.ViewUtils

/** The application context (the imports of extensions.appContext point here). */
fun Any.appContext(): Context = ApplicationProxy.getApplication()

/** The context of this Context, View, Fragment, ViewHolder or Dialog (ext.contextOf points here). */
fun Any.contextOf(): Context = ViewUtils.getContext(this)

@JvmName("contextOfOwner")
fun contextOf(owner: Any?): Context = ViewUtils.getContext(owner)

/** Recycles a bitmap that is not recycled yet. */
fun android.graphics.Bitmap?.safeRecycle() {
    if (this != null && !isRecycled) recycle()
}
