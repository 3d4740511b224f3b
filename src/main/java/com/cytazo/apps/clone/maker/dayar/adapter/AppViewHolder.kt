/*
 * Binds one row of the app picker. The name, icon and check state come from LocalAppInfo. A tap on
 * the row toggles the checkbox, stores the result back in the model and reports it to the
 * listener.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo

class AppViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val titleText = rootView.findViewById<TextView>(R.id.tv_app_name)
    private val iconView = rootView.findViewById<ImageView>(R.id.img_app_icon)
    val checkbox = rootView.findViewById<CheckBox>(R.id.ck_select_app)

    fun bind(appInfo: LocalAppInfo, checkListener: CheckStateListener, position: Int) {
        titleText.text = appInfo.appName
        checkbox.isChecked = appInfo.checked
        // Row selection is reset from the checked flag on every bind, so a recycled row does not
        // keep a previous item's state.
        itemView.isSelected = appInfo.checked

        iconView.setImageDrawable(appInfo.icon)
        itemView.setOnClickListener {
            checkbox.toggle()
            appInfo.checked = checkbox.isChecked
            itemView.isSelected = appInfo.checked
            // position is the value captured at bind time. A later bind replaces this listener
            // with one holding the new position.
            checkListener.onCheckStateChanged(checkbox.isChecked, position)
        }
    }

}
