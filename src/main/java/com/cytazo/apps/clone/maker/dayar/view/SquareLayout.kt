/*
 * Forces a square shape: onMeasure lets FrameLayout measure normally, then overrides the result so
 * the height equals the measured width, whatever height the parent offered.
 */
package com.cytazo.apps.clone.maker.dayar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
