/*
 * Supplies one page of the draggable app grid. It holds that page's slice of items, inflates a
 * holder per cell and lets each item bind its own cell. Drag operations go to AppGridStore
 * together with the page index, and then the whole grid is told to redraw.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.AppGridStore
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.view.grid.MoveResult
import com.cytazo.apps.clone.maker.dayar.view.grid.StableIdAdapter

/**
 * AppGridStore is handed this same list object, so any reordering it performs is what getCount and
 * getItemAt see next.
 */
class AppGridAdapter(private var appInfos: List<ItemWrapper>, private val columnCount: Int, private val pageIndex: Int) : StableIdAdapter<ItemWrapper>() {
    private val inflater: LayoutInflater = LayoutInflater.from(App.instance)

    init {
        loadItems()
    }

    override fun swapItems(from: Int, to: Int) {
        AppGridStore.swapItems(from, to, appInfos, pageIndex)
        // This is a full refresh rather than a targeted change, so every visible cell is rebound
        // after a swap.
        notifyDataSetChanged()
    }

    override fun moveItemAt(from: Int, to: Int): MoveResult? {
        // The store's result is returned unchanged, and a null result passes straight through to
        // the caller.
        val result = AppGridStore.moveItemAt(from, to, appInfos, pageIndex)
        notifyDataSetChanged()
        return result
    }

    override fun getColumnCount(): Int {
        return columnCount
    }

    override fun isDraggable(position: Int): Boolean {
       // Placeholder cells cannot be picked up, while real items can.
       return !getItemAt(position).isPlaceholder
    }

    override fun isItemFixed(position: Int): Boolean {
        return true
    }

    override fun getCount(): Int {
        return appInfos.size
    }

    override fun getItem(position: Int): Any {
        return getItemAt(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: AppItemHolder
        // Recycled cells carry their AppItemHolder in the tag, so the view lookups in
        // AppItemHolder run only once per inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_folder_item, parent, false)!!
            holder = AppItemHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as AppItemHolder
        }

        val item = getItemAt(position)
        holder.bind(item)

        return convertView
    }

    fun getItemAt(position: Int): ItemWrapper {
        return appInfos[position]
    }

    private fun loadItems() {
        // Called from init, so the initial items are registered with StableIdAdapter before the
        // grid asks for any view.
        registerItems(appInfos)
    }
}
