/*
 * Wraps a ListItem so that a list slot can be swapped in place for an invisible PlaceholderItem
 * that keeps the same sortOrder. sortOrder and bind always pass through to whatever item is
 * wrapped at that moment.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder

class ItemWrapper(base: ListItem) : ListItem {

    val isPlaceholder
        get() = wrapped is PlaceholderItem

    private var wrapped: ListItem = base

    val isAppItem
        get() = wrapped is AppItem

    /**
     * These typed accessors cast the wrapped item and throw ClassCastException on a placeholder,
     * so check isAppItem or isPlaceholder first.
     */
    val appItem
        get() = wrapped as AppItem

    val id
        get() = (wrapped as BaseAppItem).id
    val name
        get() = (wrapped as BaseAppItem).name
    val packageName
        get() = (wrapped as AppItem).packageName
    val cloneIndex: Int
        get() = (wrapped as AppItem).cloneIndex
    override var sortOrder: Int
        get() = wrapped.sortOrder
        set(value) {
            wrapped.sortOrder = value
        }

    override fun bind(holder: AppItemHolder) {
        wrapped.bind(holder)
    }

    fun convertToPlaceholder() {
        wrapped = PlaceholderItem(wrapped.sortOrder)
    }

}
