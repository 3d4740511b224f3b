// Stand-in for AdMob's InterstitialAd: loading gives a blank ad (the listener hears it has loaded, on
// the main thread as with real ads); showing it shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    fun show() {}
}
