/*
 * Describes one app with its icon and APK path. checked is its only mutable field, and toString
 * labels the icon as drawable.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import android.graphics.drawable.Drawable

data class LocalAppInfo(
    val packageName: String,
    val icon: Drawable,
    val apkPath: String,
    val appName: String,
    var checked: Boolean = false
) {
    override fun toString(): String {
        return "LocalAppInfo(packageName=$packageName, drawable=$icon, apkPath=$apkPath, appName=$appName, checked=$checked)"
    }
}
