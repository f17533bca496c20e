package com.evrarel.jalnonor.ads.core

/**
 * A native ad container that reports when its ad has loaded and is in place.
 */
interface NativeAdHandler {
    fun setAdLoadedListener(block: (NativeAdHandler) -> Unit)
}
