// Stand-in for AdMob's banner AdView: a plain, empty view; a loaded ad is blank.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun loadAd(request: AdRequest) {}
}
