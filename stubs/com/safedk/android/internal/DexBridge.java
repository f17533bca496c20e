/*
 * Stand-in for SafeDK's DexBridge (SafeDK is not served here). SafeDK watches ad SDKs; with no
 * SDK to watch, the application hook has nothing to do.
 */
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
