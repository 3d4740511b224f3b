/*
 * Caches the title and icon views of one grid cell. bind records the item and lets the item fill
 * those views itself.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

import android.view.View
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.view.CustomImageView

class AppItemHolder(val rootView: View) {

    lateinit var data: ItemWrapper

    val titleView: TextView = rootView.findViewById(R.id.tv_app_name)
    val iconView: CustomImageView = rootView.findViewById(R.id.img_app_icon)

    fun bind(data: ItemWrapper) {
        // This is set before delegating, because reading data while it is still unset throws.
        this.data = data
        data.bind(this)
    }

}
