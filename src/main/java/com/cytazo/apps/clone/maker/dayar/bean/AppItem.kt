/*
 * Holds one app entry, either the base app or a numbered clone, and draws it into an
 * AppItemHolder. The LocalAppInfo constructor copies appName into both name and rawName. The empty
 * constructor leaves apkPath, packageName and rawName unset, so the caller must assign them, as
 * AppDao.loadAllItems does field by field.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder
import java.io.File

class AppItem : BaseAppItem {
    lateinit var apkPath: String
    lateinit var packageName: String

    lateinit var rawName: String
    /**
     * 0 marks the base entry and shows no badge; any other value N is shown on the icon as "clone
     * N".
     */
    var cloneIndex: Int = 0
    var iconPath: String? = null

    override fun bind(holder: AppItemHolder) {
        holder.rootView.visibility = View.VISIBLE
        holder.titleView.text = name
        holder.iconView.setImageDrawable(icon)
        if (cloneIndex == 0) {
            holder.iconView.setDesc(null)
        } else {
            holder.iconView.setDesc("clone $cloneIndex")
        }

        // If iconPath is null, empty or names a missing file, the drawable from icon stays in the
        // view.
        if (!TextUtils.isEmpty(iconPath)) {
            val file = File(iconPath!!)
            if (file.exists()) {
                // This loads the file into iconView after setImageDrawable, so the file takes over
                // the view. R.mipmap.ic_launcher is the placeholder and the error icon.
                Glide.with(App.instance).load(file)
                    .apply(
                        RequestOptions
                            .placeholderOf(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                    )
                    .into(holder.iconView)
            }
        }
    }

    constructor(localAppInfo: LocalAppInfo) {
        this.apkPath = localAppInfo.apkPath
        this.packageName = localAppInfo.packageName
        this.name = localAppInfo.appName
        this.rawName = localAppInfo.appName
        this.icon = localAppInfo.icon
    }

    /**
     * Reading a lateinit field before it is assigned throws UninitializedPropertyAccessException.
     */
    constructor()
}
