/*
 * Fans ViewPager pages out like cards. Each page is rotated and shifted in proportion to its
 * position, and pages more than one step away are held in the end pose.
 */
package com.cytazo.apps.clone.maker.dayar

import android.support.v4.view.ViewPager
import android.view.View
import com.cytazo.apps.clone.maker.dayar.util2.DimensionUtils

class CardPageTransformer : ViewPager.PageTransformer {

    private val offsetX: Float
    private val offsetY: Float

    /**
     * Converted from 80dp and 50dp to pixels once, when the transformer is created.
     */
    init {
        offsetX = DimensionUtils.dpToPx(App.instance.applicationContext, 80f).toFloat()
        offsetY = DimensionUtils.dpToPx(App.instance.applicationContext, 50f).toFloat()
    }

    override fun transformPage(page: View, position: Float) {

        when {
            position < -1 ->{
                page.rotation = -20f
                page.translationX = -offsetX
                page.translationY = offsetY
            }

            // On the left side, position -0.5 gives rotation -10, a shift of half offsetX to the
            // left and half offsetY down. At -1 this matches the clamped pose above.
            position <= 0 ->{
                page.rotation = 20 * position
                page.translationX = offsetX * position
                page.translationY = -offsetY*position
            }

            // This side also moves down, so pages on either side sag below the centred one, which
            // sits flat at position 0.
            position <= 1->{
                page.rotation = 20 * position
                page.translationX = offsetX * position
                page.translationY = offsetY * position
            }

            else ->{
                page.rotation = 20f
                page.translationX = offsetX
                page.translationY = offsetY
            }
        }
    }
}
