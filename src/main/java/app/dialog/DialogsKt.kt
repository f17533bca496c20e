/*
 * Builds a MessageDialog from plain strings or from string resource ids and stores the title and
 * message (and, in the cancelable variant, centring). It then passes the dialog to the optional
 * init lambda, where callers add buttons or actions; none of these functions shows the dialog.
 */
package app.dialog

import android.content.Context
import util.ViewUtils

fun Context.createFromText(message: String? = null, title: String? = null, init: ((MessageDialog) -> Unit)? = null): MessageDialog {
    val dlg = MessageDialog()
    dlg.setMessage(message)
    dlg.setTitle(title)

    init?.invoke(dlg)

    return dlg
}

fun Context.createFromResources(messageId: Int, titleId: Int, init: ((MessageDialog) -> Unit)?): MessageDialog {
    val dlg = MessageDialog()
    // Resources are read through ViewUtils.context(dlg) on the fresh fragment, not through the
    // receiver Context.
    dlg.setTitle(ViewUtils.context(dlg).getString(titleId))
    dlg.setMessage(ViewUtils.context(dlg).getString(messageId))

    init?.invoke(dlg)

    return dlg
}

fun Context.createFromResourcesCancelable(messageId: Int, titleId: Int, centered: Boolean, init: ((MessageDialog) -> Unit)?): MessageDialog {
    val dlg = MessageDialog()
    dlg.setTitle(ViewUtils.context(dlg).getString(titleId))
    dlg.setMessage(ViewUtils.context(dlg).getString(messageId))
    dlg.setCentered(centered)

    init?.invoke(dlg)

    return dlg
}
