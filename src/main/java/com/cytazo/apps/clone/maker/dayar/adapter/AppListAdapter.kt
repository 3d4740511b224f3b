/*
 * Feeds a RecyclerView of local apps with checkboxes. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindItem, and each bound row gets the shared check listener plus its
 * position. setCheckStateListener must run before the first bind.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo

class AppListAdapter(
        private val context: Context,
        private val localApps: List<LocalAppInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Binding a row before setCheckStateListener has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onCheckStateChangeListener: CheckStateListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Every holder comes from createHolder, so the cast to AppViewHolder holds.
        bindItem(holder as AppViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindItem(holder: AppViewHolder?, position: Int) {
        val appInfo = localApps[position]
        holder!!.bind(appInfo, onCheckStateChangeListener, position)
    }

    override fun getItemCount(): Int {
        return localApps.size
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): AppViewHolder {
        // Inflates with the parent but does not attach, so RecyclerView adds the row itself.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false)
        return AppViewHolder(rootView)
    }

    fun setCheckStateListener(listener: CheckStateListener) {
        this.onCheckStateChangeListener = listener
    }
}
