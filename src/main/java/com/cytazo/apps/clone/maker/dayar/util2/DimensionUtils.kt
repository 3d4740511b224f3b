/*
 * Converts sizes to pixels: the status bar height from the platform dimen resource, and dp values
 * by screen density.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.content.Context

import com.cytazo.apps.clone.maker.dayar.App

object DimensionUtils {
    /**
     * 获得真实状态栏的高度
     */
    fun getStatusBarHeight(isHiddenStatusBar: Boolean): Int {
        var statusBarHeight = 0
        // Returns 0 when the bar is hidden or when the platform has no such resource (id 0).
        if (!isHiddenStatusBar) {
            val resourceId = App.instance.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = App.instance.resources.getDimensionPixelSize(resourceId)
            }
        }
        return statusBarHeight
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val r = context.resources
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. With density
        // 1.5 and dp 3, 4.5 + 0.5 gives 5 px.
        return (r.displayMetrics.density * dp + 0.5f).toInt()
    }

}
