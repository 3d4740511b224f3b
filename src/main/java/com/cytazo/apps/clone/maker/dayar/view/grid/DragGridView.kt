package com.cytazo.apps.clone.maker.dayar.view.grid

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ListAdapter
import com.cytazo.apps.clone.maker.dayar.ActionPanelController
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.util2.ItemViewHelper

/**
 * One page of the grid. A tapped cell is lifted into a [DragPopupWindow], which follows the
 * finger over the action bar; the release runs the action under it or puts the copy back, and
 * closing the popup closes the action panel.
 */
class DragGridView : GridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var downRawX = 0f
    private var downRawY = 0f
    private var actionMode = false
    private var currentChild: View? = null

    /**
     * Set once the copy was dropped on uninstall: the popup's own buttons take the touches then.
     */
    private var dropped = false

    /**
     * Each child's visible rect in screen coordinates, by child index.
     */
    val childVisibleRect: SparseArray<Rect>
        get() {
            val rects = SparseArray<Rect>()
            for (i in 0 until childCount) {
                val rect = Rect()
                getChildAt(i).getGlobalVisibleRect(rect)
                rects.put(i, rect)
            }
            return rects
        }

    override fun setAdapter(adapter: ListAdapter?) {
        super.setAdapter(adapter)
        if (adapter is GridItemSource) {
            numColumns = adapter.getColumnCount()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downRawX = ev.rawX
            downRawY = ev.rawY
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While an action runs the grid takes no taps, so no second drag starts.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return actionMode || super.onTouchEvent(ev)
    }

    fun setActionMode(actionMode: Boolean) {
        this.actionMode = actionMode
    }

    fun getCurrentChild(): View? = currentChild

    fun startItemDrag(position: Int, itemView: View) {
        actionMode = true
        dropped = false
        currentChild = itemView
        val cell = BitmapDrawable(resources, ItemViewHelper.captureBitmap(itemView))
        val window = DragPopupWindow(context, cell, adapter.getItem(position) as ItemWrapper, tag as Int)
        window.setTouchInterceptor { _, event -> onDragEvent(window, event) }
        window.setOnDismissListener { ActionPanelController.instance.collapseActions() }
        window.startDrag(itemView, downRawX, downRawY)
    }

    private fun onDragEvent(window: DragPopupWindow, event: MotionEvent): Boolean {
        if (dropped) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> window.onDragMove(event)
            MotionEvent.ACTION_UP -> if (window.handleDrop()) dropped = true else putBack(window)
            MotionEvent.ACTION_CANCEL -> putBack(window)
        }
        return true
    }

    private fun putBack(window: DragPopupWindow) {
        dropped = true
        val rect = Rect()
        currentChild?.getGlobalVisibleRect(rect)
        window.animateBackTo(rect, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                window.dismiss()
            }
        })
    }

    /**
     * Called when the action panel has closed: the lifted cell shows again and taps work.
     */
    fun resetView() {
        currentChild?.alpha = 1f
        currentChild = null
        actionMode = false
    }
}
