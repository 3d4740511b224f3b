package com.cytazo.apps.clone.maker.dayar.util2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ItemViewHelper {

    /**
     * Draws the view as it is laid out into a new bitmap (at least 1x1).
     */
    fun captureBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
