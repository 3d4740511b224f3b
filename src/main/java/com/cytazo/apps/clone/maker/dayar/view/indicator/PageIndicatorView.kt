/*
 * Keeps a page count, the current position and a scroll offset taken from a ViewPager, and hands
 * them to a DotIndicator that draws the dots. setViewPager reads the pager once. After that, the
 * three onPage methods must be called from the pager's scroll callbacks, because the shown code
 * attaches no listener of its own. The view is as wide as its dots and one dot tall.
 */
package com.cytazo.apps.clone.maker.dayar.view.indicator

import android.content.Context
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * The page indicator under the grid: one dot a page of its pager, drawn by the chosen indicator
 * type, following the pager's page changes.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The radius is 3 dp, and dot centres sit 12 dp apart.
     */
    private val radius = 3 * resources.displayMetrics.density
    private val spacing = 4 * radius
    private var animated = false
    private var indicator = DotIndicator()
    private var viewPager: ViewPager? = null

    var count = 0
        private set
    var position = 0
        private set
    private var offset = 0f

    fun withAnimation(animated: Boolean): PageIndicatorView {
        this.animated = animated
        return this
    }

    fun setIndicatorType(type: Class<out DotIndicator>): PageIndicatorView {
        // newInstance needs a public no-argument constructor on the chosen subclass.
        indicator = type.newInstance()
        return this
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        refresh()
    }

    /**
     * Takes the page count and current page from the pager again.
     */
    fun refresh() {
        val pager = viewPager ?: return
        count = pager.adapter?.count ?: 0
        // With an empty adapter the range is 0..0, so the position becomes 0.
        position = pager.currentItem.coerceIn(0, maxOf(count - 1, 0))
        offset = 0f
        requestLayout()
        invalidate()
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Without animation the solid dot only jumps, in onPageSelected.
        if (animated) {
            this.position = position
            offset = positionOffset
            invalidate()
        }
    }

    fun onPageSelected(position: Int) {
        this.position = position
        offset = 0f
        invalidate()
    }

    fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Reads the pager again once scrolling stops, which picks up any change in the page
            // count.
            refresh()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. 3 pages at a 6 px radius: 2*24 + 12 = 60 px wide and 12 px tall.
        val width = if (count > 0) ((count - 1) * spacing + 2 * radius).toInt() else 0
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((2 * radius).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        indicator.draw(canvas, count, position, offset, radius, spacing)
    }
}
