/*
 * Contract for a list row: draw into an AppItemHolder and carry a mutable sort position.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder

interface ListItem {
    fun bind(holder: AppItemHolder)
    var sortOrder: Int
}
