package com.cytazo.apps.clone.maker.dayar.view.indicator

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Draws one dot a page, the current page's dot solid and the others faint. While the pager
 * scrolls, the solid dot slides toward the next page by the scroll offset.
 */
open class DotIndicator {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    open fun draw(canvas: Canvas, count: Int, position: Int, offset: Float, radius: Float, spacing: Float) {
        val centerY = radius
        paint.color = Color.argb(96, 255, 255, 255)
        for (i in 0 until count) {
            canvas.drawCircle(radius + i * spacing, centerY, radius, paint)
        }
        paint.color = Color.WHITE
        canvas.drawCircle(radius + (position + offset) * spacing, centerY, radius, paint)
    }
}
