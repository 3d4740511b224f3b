// Stand-in for Crashlytics: logs and non-fatal exceptions go to android.util.Log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    @JvmStatic
    fun logException(t: Throwable?) {
        Log.e(TAG, "non-fatal exception", t)
    }
}
