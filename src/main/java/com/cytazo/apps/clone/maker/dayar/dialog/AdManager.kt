/*
 * Gates AdMob interstitial and banner loads on a remote-config switch and, for interstitials, on a
 * minimum wall-clock gap kept in preferences. initAds comes first. loadInterstitial requests an ad
 * only when both gates pass, and showInterstitial displays it and stamps the time the next gap is
 * measured from. A single field holds the interstitial, so each new load replaces the previous ad.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.cytazo.apps.clone.maker.dayar.RemoteConfigHelper
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper

/**
 * 广告管理器
 */
object AdManager {
    private var interstitialAd: InterstitialAd? = null

    val isAdEnabled: Boolean
        get() = RemoteConfigHelper.isShowAds()

    /**
     * Persisted, so the gap survives process restarts; the default of 0 makes the first check pass
     * for any non-negative interval.
     */
    var lastTimePullAds: Long
        get() = PrefsHelper.getLong("last_time_pull_ads", 0)
        set(value) = PrefsHelper.putLong("last_time_pull_ads", value)

    /**
     * True once interval ms of wall-clock time have passed since the last show, a reboot
     * included. E.g. last 10000, interval 60000: true from 70000.
     */
    val shouldPullAds: Boolean
        get() {
            val now = System.currentTimeMillis()
            val interval = RemoteConfigHelper.getAdsInterstitialTimePeriod()
            return (now - lastTimePullAds) >= interval
        }

    fun loadInterstitial(context: Context, adListener: AdListener) {
        // Infix and does not short-circuit, so both gates are read on every call; returning early
        // leaves any earlier ad in the field.
        if (!(isAdEnabled and shouldPullAds)) return
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
            this.adListener = adListener
            loadAd(AdRequest.Builder().build())
        }
    }

    fun showInterstitial() {
        interstitialAd?.show()
        // Written after show even when no ad is held, so the interval restarts from this call.
        lastTimePullAds = System.currentTimeMillis()
    }

    fun loadBanner(adView: AdView) {
        if (isAdEnabled) {
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    fun initAds(context: Context) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID")
    }
}
