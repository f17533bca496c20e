/*
 * Runs a permission request on behalf of PermissionHelper. The request code comes from the
 * "key_extra" intent extra, or 0 if absent, both on creation and when the activity is reused
 * through onNewIntent. The system's answer is passed back to PermissionHelper.
 */
package com.evrarel.jalnonor.activity

import android.content.Intent
import android.os.Bundle
import app.base.LoadingActivity
import permission.PermissionHelper

class PermissionActivity : LoadingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        val reqCode = intent.getIntExtra("key_extra", 0)
        PermissionHelper.get()?.request(this, reqCode)
    }

    /**
     * Every finish plays no enter animation and a custom exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772002)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permissions array is empty when the request was interrupted; such results are not
        // forwarded.
        if (permissions.isNotEmpty()) {
            PermissionHelper.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
    }

    companion object
}
