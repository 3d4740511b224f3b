/*
 * Draws one-colour grid dividers for a RecyclerView and reserves room for them. getItemOffsets
 * picks each item's inset by its adapter position, and onDraw paints into that space a line under
 * and to the right of every visible child, plus a top line over the first row. Row and column
 * tests use the span count of a GridLayoutManager or StaggeredGridLayoutManager. Any other manager
 * gives -1, so those tests do not match and items get only the plain bottom and right inset.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * RecyclerView 的行列分隔线，可配置分隔线粗细和颜色
 */
class GridDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Thickness in pixels, used both for offsets and for the drawn rectangles; it stays 1 with the
     * one-argument constructor, whose Paint keeps its default colour.
     */
    private var dividerSize = 1

    private var paint = Paint()

    constructor(context: Context, dividerSize: Int, color: Int) : this(context) {
        this.dividerSize = dividerSize
        paint = Paint()
        paint.color = color
    }

    /**
     * Called before the children are drawn, so the lines land in the gaps left by getItemOffsets.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawHorizontalDividers(c, parent)
        drawVerticalDividers(c, parent)
    }

    private fun getSpanCount(parent: RecyclerView): Int {
        // 列数
        var spanCount = -1
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.spanCount
        }
        return spanCount
    }

    // 绘制横向 item 分割线
    fun drawHorizontalDividers(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        val spanCount = getSpanCount(parent)
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.left - params.leftMargin
            // Extending by dividerSize covers the corner where this line meets the vertical line
            // to the child's right.
            val right = child.right + params.rightMargin + dividerSize
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            // 解决首行缺少上分隔线问题
            if (isFirstRow(parent, i, spanCount)) {
                // i is the index among attached children, not the adapter position, so this
                // matches the first spanCount views on screen; the line sits at the canvas top,
                // from 0 to dividerSize.
                c.drawRect(left.toFloat(), 0f, right.toFloat(), dividerSize.toFloat(), paint)
            }
        }
    }

    // 绘制纵向 item 分割线
    fun drawVerticalDividers(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.top - params.topMargin
            val bottom = child.bottom + params.bottomMargin
            val left = child.right + params.rightMargin
            val right = left + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }

    private fun isFirstRow(parent: RecyclerView, pos: Int, spanCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            if (pos < spanCount) {
                return true
            }
        }
        return false
    }

    private fun isLastColumn(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // E.g. span 4: positions 3, 7 and 11 are last in their row.
            if ((pos + 1) % spanCount == 0) {
                // 如果是最后一列，则不绘制右边
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // 如果是最后一列，则不绘制右边
                if ((pos + 1) % spanCount == 0) {
                    return true
                }
            } else {
                val lastCol = childCount - childCount % spanCount
                if (pos >= lastCol) {
                    return true
                }
            }
        }
        return false
    }

    private fun isLastRow(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // E.g. 10 items, span 4: 10 % 4 = 2, so lastRowFirst is 8 and positions 8 and 9 count
            // as the last row.
            val lastRowCount = childCount % spanCount
            val lastRowFirst = childCount - lastRowCount
            if (pos >= lastRowFirst) {
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                val lastRowCount = childCount % spanCount
                val lastRowFirst = childCount - lastRowCount
                if (pos >= lastRowFirst) {
                    return true
                }
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                if ((pos + 1) % spanCount == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uses the adapter-position overload and tests first row, then last row, then last column, so
     * a first-row or last-row item in the last column still keeps its right inset.
     */
    override fun getItemOffsets(outRect: Rect, pos: Int, parent: RecyclerView) {
        val spanCount = getSpanCount(parent)
        // Throws if the RecyclerView has no adapter, so the decoration works only once an adapter
        // is set.
        val childCount = parent.adapter!!.itemCount
        // 第一行
        if (isFirstRow(parent, pos, spanCount)) {
            // First-row items also get a top inset, which the extra line in drawHorizontalDividers
            // fills.
            outRect.set(0, dividerSize, dividerSize, dividerSize)
            return
        } else if (isLastRow(parent, pos, spanCount, childCount)) {
            // 最后一行
            outRect.set(0, 0, dividerSize, dividerSize)
            return
        } else if (isLastColumn(parent, pos, spanCount, childCount)) {
            // 最后一列
            outRect.set(0, 0, 0, dividerSize) // 不绘制右边
            return
        }
        outRect.set(0, 0, dividerSize, dividerSize)
    }
}
