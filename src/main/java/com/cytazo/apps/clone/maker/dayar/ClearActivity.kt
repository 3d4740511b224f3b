/*
 * Plays a rocket animation while KillAllAppsTask runs through ThreadUtils.runOn, then closes the
 * screen. Both start in onWindowFocusChanged when focus is gained, by which time the icon's bottom
 * position is laid out. The background image spins endlessly while the icon rises for 1000 ms.
 * When the rise ends, the tips text fades and scales in over 600 ms, and 1500 ms later the set is
 * cancelled and the activity finishes with a custom exit animation. The finish timing comes only
 * from the animations and does not wait for the kill task.
 */
package com.cytazo.apps.clone.maker.dayar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.util2.ThreadUtils

/**
 * An [Activity] that kills all the processes owned by the virtual apps.
 */
class ClearActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus can be gained more than once, for example after a dialog or on returning to the
        // screen, and each gain restarts the animation and runs the kill task again.
        if (hasFocus) {
            playAnimation()
            ThreadUtils.runOn(true, KillAllAppsTask)
        }
    }

    fun playAnimation() {
        val rocketAnimator = AnimatorSet()
        val rotationAnimator =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_rocket_bg), "rotation", 0f, 360f)
        rotationAnimator.interpolator = LinearInterpolator()
        rotationAnimator.repeatCount = ValueAnimator.INFINITE
        rotationAnimator.duration = 1000

        // The icon moves up by its own bottom coordinate: a bottom of 400 px gives translationY
        // -400, which places its lower edge at the parent's top, so it leaves the parent entirely.
        val translationAnimator =
            ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.img_rocket_icon),
                "translationY",
                0f,
                -findViewById<ImageView>(R.id.img_rocket_icon).bottom.toFloat()
            )
        // Accelerating motion makes the icon start slowly and speed up, like a launch.
        translationAnimator.interpolator = AccelerateInterpolator()
        translationAnimator.duration = 1000
        rocketAnimator.playTogether(rotationAnimator, translationAnimator)
        // The listener goes on the translation because the rotation repeats until the set is
        // cancelled when the screen finishes.
        translationAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                val tipsAnimator = AnimatorSet()
                // The text must be made visible before its animation, because the alpha and scale
                // animators alone do not change visibility.
                findViewById<TextView>(R.id.tv_clear_tips).visibility = View.VISIBLE
                val alphaAnimator =
                    ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_clear_tips), "alpha", 0f, 1f)
                val scaleXAnimator =
                    ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_clear_tips), "scaleX", 0f, 1f)
                val scaleYAnimator =
                    ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_clear_tips), "scaleY", 0f, 1f)
                tipsAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator)
                tipsAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Handler() binds to the looper of the current thread, which is the main
                        // thread where animator callbacks run, so finish runs there too.
                        Handler().postDelayed({
                            // Cancelling the set is what stops the infinitely repeating rotation.
                            rocketAnimator.cancel()
                            this@ClearActivity.finish()
                            overridePendingTransition(
                                0,
                                R.anim.clear_translucent_exit
                            )
                        }, 1500)

                    }
                })
                // A duration set on an AnimatorSet overrides the durations of all three child
                // animators.
                tipsAnimator.duration = 600
                tipsAnimator.start()
            }
        })
        rocketAnimator.start()
    }
}
