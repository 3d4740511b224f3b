/*
 * Covers the wait while a cloned app starts inside VirtualCore, showing a spinning image and an
 * interstitial ad. onCreate reads package_name, user_id and app_name from the intent, starts the
 * rotation and the launch, and loads an interstitial that is shown as soon as it loads. The launch
 * callback finishes this screen when the app opens; if launchApp returns false, a toast names the
 * app as invalid. onRestart also closes the screen once VActivityManager reports the app running,
 * and onDestroy stops the endless rotation.
 */
package com.cytazo.apps.clone.maker.dayar

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.cytazo.apps.clone.maker.dayar.dialog.AdManager
import com.cytazo.apps.clone.maker.dayar.util2.ThreadUtils
import com.cytazo.apps.clone.maker.dayar.util.showToast

/**
 * 启动应用的过程中展示广告
 */
class AdsActivity : AppCompatActivity() {

    private var userId: Int = 0
    /**
     * This is set in onCreate and read again in onRestart; reading it before onCreate throws.
     */
    lateinit var launchPackageName: String
    private var rotationAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)
        startRotation()
        launchPackageName = intent.getStringExtra("package_name")
        // The value defaults to user 0 when the intent carries no user_id extra.
        userId = intent.getIntExtra("user_id", 0)
        val appName = intent.getStringExtra("app_name")
        val tvOpen = findViewById<TextView>(R.id.tv_open)
        tvOpen.text = getString(R.string.app_start, appName)
        // The launch begins before the ad load, so both proceed at the same time; the ad is shown
        // whenever onAdLoaded arrives, even if the app has already opened.
        startLaunch(launchPackageName, userId, appName)
        AdManager.loadInterstitial(this, object : AdListener() {
            override fun onAdLoaded() {
                AdManager.showInterstitial()
            }
        })

    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs when the user comes back to this screen, for example from the ad or the
        // launched app. If the app is running by then, the screen closes; otherwise it keeps
        // waiting.
        if (VActivityManager.get().isAppRunning(launchPackageName, userId)) {
            finish()
        }
    }

    fun startRotation() {
        val imgAds = findViewById<ImageView>(R.id.img_ads)
        val animator = ObjectAnimator.ofFloat(imgAds, "rotation", 0f, 360f)
        animator.interpolator = LinearInterpolator()
        // An infinite repeat count spins until onDestroy cancels it, at one full turn every 1000 ms.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 1000
        animator.start()
        rotationAnimator = animator
    }

    fun startLaunch(packageName: String, userId: Int, appName: String) {
        ThreadUtils.runOn(true, Runnable {
            // The infix and does not short-circuit, so isDestroyed is read even when the launch
            // succeeds. The toast appears only when launchApp returns false and the activity is
            // still alive, and runOnUiThread moves it onto the main thread.
            if (!AppManager.launchApp(packageName, userId, object : VirtualCore.UiCallback {
                        override fun onAppOpened(packageName: String, userId: Int) {
                            this@AdsActivity.finish()
                        }

                    }) and !this@AdsActivity.isDestroyed){
                this@AdsActivity.runOnUiThread {
                    showToast(getString(R.string.app_invalid_tips, appName))
                }
            }
        })
    }

    override fun onDestroy() {
        // Cancelling is required because the repeat count is infinite and the animator would
        // otherwise keep running after the screen is gone.
        rotationAnimator?.cancel()
        super.onDestroy()
    }
}
