// Stand-in for AdMob's MobileAds: initialization only logs the app id.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, appId: String) {
        Log.i("MobileAds", "initialized for $appId")
    }
}
