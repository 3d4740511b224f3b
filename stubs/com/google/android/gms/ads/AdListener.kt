// Stand-in for AdMob's AdListener: onAdLoaded() is the callback the app overrides.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
}
