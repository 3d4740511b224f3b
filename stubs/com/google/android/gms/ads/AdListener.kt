// Stand-in for AdMob's AdListener; b() is the "ad loaded" callback the app overrides.
package com.google.android.gms.ads

abstract class AdListener {
    open fun b() {}
}
