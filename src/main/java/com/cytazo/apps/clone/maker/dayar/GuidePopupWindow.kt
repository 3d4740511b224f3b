/*
 * Shows a full-screen, transparent popup that reveals guide views one tap at a time. The touch
 * interceptor sends each finger lift to advanceGuide, and its return value tells whether the event
 * was consumed. The first lift shows the second guide, the second shows the third, and the third
 * dismisses the popup.
 */
package com.cytazo.apps.clone.maker.dayar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

class GuidePopupWindow(context: Context) : PopupWindow() {

    private var firstShown: Boolean = false
    private var secondShown: Boolean = false

    /**
     * Never changed here, so the third tap always dismisses.
     */
    private var allowDismiss = true

    private val guideOne: View
    private val guideTwo: View
    private val guideThree: View

    init {
        isClippingEnabled = false
        width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT
        height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_guide, null)

        guideOne = contentView.findViewById(R.id.guide_1)
        guideTwo = contentView.findViewById(R.id.guide_2)
        guideThree = contentView.findViewById(R.id.guide_3)

        // Only ACTION_UP advances the guide. Down and move events return false and pass through.
        setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    return advanceGuide()
                }
                return false
            }
        })
    }

    /**
     * Each call takes the first step not yet taken and returns true; guideOne is never changed
     * here. Once both flags are set, each later call dismisses again.
     */
    fun advanceGuide(): Boolean {
        var result = false

        if (!firstShown) {
            firstShown = true
            guideTwo.visibility = View.VISIBLE
            result = true
        } else if (!secondShown) {
            secondShown = true
            guideThree.visibility = View.VISIBLE
            result = true
        } else if (allowDismiss && firstShown && secondShown) {
            dismiss()
            result = true
        }

        return result
    }

}
