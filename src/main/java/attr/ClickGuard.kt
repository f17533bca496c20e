package attr

/**
 * Content settings sent with every request to the content server (ApiClient).
 */
object ClickGuard {
    /** Sent as the X-SHOW-UNPUBLISH header: true also lists the items not yet published. */
    @JvmStatic
    var isShowUnpublish: Boolean = false
}
