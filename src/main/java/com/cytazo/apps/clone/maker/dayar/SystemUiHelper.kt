/*
 * Sets window system UI state: full screen, a stable full-screen layout, or the translucent status
 * bar flag turned on or off.
 */
package com.cytazo.apps.clone.maker.dayar

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * A helper for system ui
 */
object SystemUiHelper {

    /**
     * The flags are assigned rather than merged, so any visibility flags set earlier are replaced.
     * The same holds for setImmersiveLayout.
     */
    fun setFullScreen(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setImmersiveLayout(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTranslucentStatus(on: Boolean, window: Window) {

        val winParams = window.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS

        if (on) {
            // Only the translucent-status bit is set or cleared, and the other window flags are
            // kept. The attributes must be written back for the window to apply them.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }

}
