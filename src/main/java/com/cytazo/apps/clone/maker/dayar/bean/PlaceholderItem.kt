/*
 * Keeps a slot's sortOrder but hides the row with INVISIBLE, so the row still takes its space in
 * the layout.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import android.view.View
import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder

class PlaceholderItem(override var sortOrder: Int) : ListItem {
    override fun bind(holder: AppItemHolder) {
        holder.rootView.visibility = View.INVISIBLE
    }
}
