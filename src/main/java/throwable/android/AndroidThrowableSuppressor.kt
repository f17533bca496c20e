/*
 * Attaches a suppressed exception directly with Throwable.addSuppressed on SDK 19 or newer, or
 * when the level is unknown, and otherwise hands it to the reflective parent version.
 */
package throwable.android

import throwable.compat.ThrowableSuppressor

abstract class AndroidThrowableSuppressor : ThrowableSuppressor() {
    private object SdkVersion {
        /**
         * The level is read by reflection. A missing class or field, or a value that is not
         * positive, gives null.
         */
        val sdkInt: Int? = try {
            val version = Class.forName("android.os.Build\$VERSION")
            (version.getField("SDK_INT").get(null) as? Int)?.takeIf { it > 0 }
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersion.sdkInt.isAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // An unknown SDK version counts as new enough
    private fun Int?.isAtLeast(value: Int): Boolean {
        return this == null || this >= value
    }
}
