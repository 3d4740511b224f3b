/*
 * Holds one item's root, icon and name views, records the root's on-screen visible rectangle and
 * toggles selection on the icon and name together.
 */
package com.cytazo.apps.clone.maker.dayar

import android.graphics.Rect
import android.view.View

class SelectionViews(private val rootView: View, private val icon: View, private val name: View) {
    val visibleRect = Rect()

    fun updateVisibleRect() {
        rootView.getGlobalVisibleRect(visibleRect)
    }

    fun setSelected(select: Boolean) {
        icon.isSelected = select
        name.isSelected = select
    }
}
