/*
 * Sets up process-wide services when the app starts: the SafeDK hook, Firebase and event
 * analytics, ApplicationProxy, Realm and the API client's service. Two external functions return
 * share keys from the native library loaded in the init block.
 */
package com.evrarel.jalnonor

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import app.core.ApplicationProxy

import com.google.firebase.analytics.FirebaseAnalytics
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

import io.realm.Realm

import network.ApiClient

import app.util2.EventLogger

class GodApp : Application() {

    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var mDoAnalytics: EventLogger

    init {
        // Native library providing the share keys
        System.loadLibrary("native-lib")
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/evrarel/jalnonor/GodApp;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mDoAnalytics = EventLogger.create(this)

        // The ApplicationProxy getters throw until this call has run, so later code can use them.
        ApplicationProxy.init(this)
        Realm.init(this)

        ApiClient.getInstance().createService()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so multidex is installed before onCreate starts.
        MultiDex.install(this)
        android.support.multidex.MultiDex.install(this)
    }

    external fun getShareAppKey(): String
    external fun getShareSecretKey(): String
}
