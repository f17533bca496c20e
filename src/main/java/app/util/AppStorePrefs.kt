/*
 * Saves one JSON string in a private preferences file and reads it back, returning an empty string
 * when nothing has been saved yet.
 */
package app.util

import android.content.Context

object AppStorePrefs {
    private const val PREF_NAME_APP_STORE = "pref_evrarel_appstore"
    private const val KEY_APPSTORE_JSON = "key_appstore_json"
    fun saveAppStoreJson(ctx: Context, json: String) {
        val sp = ctx.getSharedPreferences(PREF_NAME_APP_STORE, Context.MODE_PRIVATE)
        val e = sp.edit()
        e.putString(KEY_APPSTORE_JSON, json)
        // apply updates the in-memory value immediately and writes to disk in the background.
        e.apply()
    }

    fun getAppStoreJson(ctx: Context): String {
        val sp = ctx.getSharedPreferences(PREF_NAME_APP_STORE, Context.MODE_PRIVATE)
        return sp.getString(KEY_APPSTORE_JSON, "") ?: ""
    }
}
