/*
 * Gives list items fixed ids. Subclasses register items, and each gets the next counter value,
 * stored in a map keyed by the item. getItemId looks up the item at a position in that map and
 * falls back to -1.
 */
package com.cytazo.apps.clone.maker.dayar.view.grid

import android.widget.BaseAdapter

/**
 * 列表adapter, 需实现固定item id
 */
abstract class StableIdAdapter<T> : BaseAdapter(), GridItemSource {

    private var nextId = 0
    private val idMap = HashMap<T, Int>()

    companion object {
        private val defaultId = -1
        fun getDefaultId() = defaultId
    }

    override fun hasStableIds() = true

    /**
     * 注册item
     */
    protected fun registerItem(item: T) {
        // Registering an equal item again replaces its id with a new one. The counter never
        // resets, so ids are not reused.
        idMap.put(item, nextId++)
    }

    /**
     * 批量注册item
     */
    protected fun registerItems(items: List<T>) {
        for (item in items) {
            registerItem(item)
        }
    }

    override fun getItemId(position: Int): Long {
        // Positions at or past the number of registered items, and items never registered, get -1.
        return if (position in 0 until idMap.size) {
            val item = getItem(position)
            idMap[item]?.toLong() ?: getDefaultId().toLong()
        } else {
            getDefaultId().toLong()
        }
    }
}
