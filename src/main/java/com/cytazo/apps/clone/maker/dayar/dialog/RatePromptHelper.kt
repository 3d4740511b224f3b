/*
 * Decides whether to show the rating prompt from preferences. It never shows once markRatingShown
 * has run; otherwise it shows only when the remote-config day count has passed since
 * recordFirstOpenTime and the stored click count reaches the remote-config minimum.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import com.cytazo.apps.clone.maker.dayar.RemoteConfigHelper
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import java.util.concurrent.TimeUnit

object RatePromptHelper {

    val intervalMillis: Long
        get() = TimeUnit.DAYS.toMillis(RemoteConfigHelper.getPraiseAppsDays())

    val minClickCount: Long
        get() = RemoteConfigHelper.getPraiseAppsClickCount()

    fun shouldShowRating(): Boolean {
        if (PrefsHelper.getBoolean("showed_grade", false)) return false

        // With no stored first-open time the default is now, so elapsed is about 0 and the check
        // fails until recordFirstOpenTime has run; e.g. 3 days gives 259200000 ms.
        val elapsedTime = System.currentTimeMillis() - PrefsHelper.getLong("first_open_time", System.currentTimeMillis())
        val appClickCount = PrefsHelper.getInt("app_click_count", 0)

        return (elapsedTime >= intervalMillis) and (appClickCount >= minClickCount)
    }

    fun incrementClickCount() {
        val current = PrefsHelper.getInt("app_click_count", 0)
        PrefsHelper.putInt("app_click_count", current + 1)
    }

    fun recordFirstOpenTime() {
        // Overwrites any earlier value, which restarts the wait.
        PrefsHelper.putLong("first_open_time", System.currentTimeMillis())
    }

    fun markRatingShown() {
        PrefsHelper.putBoolean("showed_grade", true)
    }
}
