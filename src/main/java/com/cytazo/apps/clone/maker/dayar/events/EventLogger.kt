/*
 * Sends analytics events through one FirebaseAnalytics instance, every one under the standard
 * SELECT_CONTENT event. Each method fills a fresh Bundle, and the CONTENT_TYPE parameter ("click",
 * "shortcut", "install" or "show") is what tells the kinds apart in reports.
 */
package com.cytazo.apps.clone.maker.dayar.events

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo

object EventLogger {
    /**
     * Created on first use, so App.instance must already be set before any log call.
     */
    val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(App.instance.applicationContext) }

    /**
     * Logs rawName, not name, as ITEM_NAME, and the package name as ITEM_ID.
     */
    fun logItemClick(appItem: AppItem) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, appItem.packageName)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, appItem.rawName)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

    fun logShortcut(appName: String, packageName: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, packageName)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, appName)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }


    fun logInstall(appInfo: LocalAppInfo) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, appInfo.packageName)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, appInfo.appName)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "install")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

    /**
     * logShow and logClick send no ITEM_ID, so the caller's string is the only identifying value.
     * logClick also shares the "click" type with logItemClick.
     */
    fun logShow(event: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

    fun logClick(event: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }
}
