// Stand-in for Firebase Analytics: events and their parameters go to android.util.Log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Events only go to Logcat with sorted parameters; the real class sends them to Analytics.
 */
class FirebaseAnalytics private constructor() {

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val CONTENT_TYPE = "content_type"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    fun logEvent(name: String, params: Bundle?) {
        @Suppress("DEPRECATION")
        val text = params?.let { b -> b.keySet().sorted().joinToString(", ") { "$it=${b.get(it)}" } }.orEmpty()
        Log.i(TAG, "$name {$text}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
