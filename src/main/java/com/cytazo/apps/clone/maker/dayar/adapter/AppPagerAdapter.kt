/*
 * Splits AppGridStore items into pages of twelve. Each page is a four-column DragGridView backed
 * by its own AppGridAdapter over a copy of that page's slice. Clicks and long clicks go to the
 * store's event listener together with the page index. Page views and adapters are stored by page
 * index, and every page is reported as changed so the pager rebuilds it on refresh.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.AppGridStore
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.view.grid.DragGridView
import com.cytazo.apps.clone.maker.dayar.view.grid.StableIdAdapter
import kotlin.math.min

class AppPagerAdapter : PagerAdapter() {
    companion object {
        private const val itemsPerPage = 12
    }

    private val gridViews = SparseArray<DragGridView>()
    private val apps: List<ItemWrapper> = AppGridStore.items
    private val gridAdapters = SparseArray<StableIdAdapter<*>>()

    private val inflater: LayoutInflater = LayoutInflater.from(App.instance)

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // Ceiling division: 25 items give 2 + (1 + 11) / 12 = 3 pages, 24 give 2 + 11 / 12 = 2,
        // and an empty list gives 0.
        return ((apps.size) / itemsPerPage + (apps.size % itemsPerPage + itemsPerPage - 1) / itemsPerPage)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val gridView = inflater.inflate(R.layout.item_grid, container, false) as DragGridView
        gridViews.put(position, gridView)

        // With 25 items, page 2 copies only index 24, because min stops the last page at the list
        // end. The grid works on this copy, not on the shared list.
        val gridAppInfoCopy = ArrayList(apps.subList(position * itemsPerPage, min((position + 1) * itemsPerPage, apps.size)))
        val adapter = AppGridAdapter(gridAppInfoCopy, 4, position)
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, itemView, itemPosition, _ ->
            AppGridStore.eventListener.onItemClick(position, parent, itemView, itemPosition)
        }
        gridView.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, itemView, itemPosition, _ ->
            AppGridStore.eventListener.onItemLongClick(position, parent, itemView, itemPosition)
            // Returning true consumes the long press, so no click follows it.
            true
        }
        gridView.setAdapter(adapter)
        gridView.tag = position
        gridAdapters.put(position, adapter)
        container.addView(gridView)
        return gridView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager destroy and recreate every page after
        // notifyDataSetChanged, so pages pick up the store's current contents.
        return POSITION_NONE
    }
}
