/*
 * Places home-screen shortcuts that reopen MainActivity for one cloned app. Each shortcut intent
 * carries the app's id, package name, clone index (as "app_user_id") and names, plus
 * "from_shortcut", for MainActivity to read. Older launchers get an INSTALL_SHORTCUT or
 * UNINSTALL_SHORTCUT broadcast, while requestPinShortcut uses ShortcutManager on Android O and
 * later. Icons can first be scaled to the launcher's icon size.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi

import com.cytazo.apps.clone.maker.dayar.ActionPanelController
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.MainActivity
import com.cytazo.apps.clone.maker.dayar.bean.AppItem

object ShortcutHelper {
    /**
     * Meant to be passed to installShortcut. FLAG_ACTIVITY_NEW_TASK is set because the launcher
     * starts the activity from outside this app's tasks.
     */
    fun createLaunchIntent(appItem: AppItem): Intent =
            Intent("android.intent.action.MAIN").apply {
                addCategory("android.intent.category.LAUNCHER")
                setClass(App.instance.applicationContext, MainActivity::class.java)
                putExtra("from_shortcut", true)
                putExtra("app_id", appItem.id)
                putExtra("app_package_name", appItem.packageName)
                putExtra("app_user_id", appItem.cloneIndex)
                putExtra("app_name", appItem.name)
                putExtra("app_raw_name", appItem.rawName)
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }


    /**
     * Only the launcher receiving this broadcast decides whether to add the icon or honor
     * "duplicate", and no result comes back.
     */
    fun installShortcut(intent: Intent, iconText: String, bitmap: Bitmap, duplicate: Boolean = false, resizeIcon: Boolean = false) {
        val addIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
            putExtra("android.intent.extra.shortcut.NAME", iconText)
            if (resizeIcon) {
                putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleIcon(bitmap))
            } else {
                putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
            }
            putExtra("duplicate", duplicate)
            putExtra("android.intent.extra.shortcut.INTENT", intent)
        }

        App.instance.applicationContext.sendBroadcast(addIntent)
    }

    /**
     * Output is always square, sized to the larger of the system app_icon_size and
     * launcherLargeIconSize. With 96 and 144 px, the bitmap becomes 144x144. Aspect ratio is not
     * kept and filtering is off.
     */
    private fun scaleIcon(bitmap: Bitmap): Bitmap {
        val res = App.instance.applicationContext.resources
        var desiredSize = res.getDimension(android.R.dimen.app_icon_size).toInt()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val launcherLargeIconSize = launcherIconSize

            if (launcherLargeIconSize > desiredSize) {
                desiredSize = launcherLargeIconSize
            }
        }

        return Bitmap.createScaledBitmap(bitmap, desiredSize, desiredSize, false)
    }

    @get:TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private val launcherIconSize: Int
        get() {
            val activityManager = App.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return activityManager.launcherLargeIconSize
        }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPinShortcut(context: Context, appItem: AppItem, resizeIcon: Boolean = false) {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        if (shortcutManager.isRequestPinShortcutSupported) {
            val shortcutIntent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                putExtra("from_shortcut", true)
                putExtra("app_id", appItem.id)
                putExtra("app_package_name", appItem.packageName)
                putExtra("app_user_id", appItem.cloneIndex)
                putExtra("app_name", appItem.name)
                putExtra("app_raw_name", appItem.rawName)
            }

            val bitmap = if (resizeIcon) {
                scaleIcon(ActionPanelController.instance.bitmap!!)
            } else {
                ActionPanelController.instance.bitmap!!
            }
            // The id joins package name and clone index, so "com.whatsapp" with 1 gives
            // "com.whatsapp1", and each clone of an app gets its own pinned shortcut.
            val pinShortcutInfo = ShortcutInfo.Builder(context, appItem.packageName + appItem.cloneIndex)
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setShortLabel(appItem.name)
                    .setIntent(shortcutIntent)
                    .build()

            // Used only for its intentSender, which the system fires once the pin succeeds.
            val successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                    Intent(), /* flags */ PendingIntent.FLAG_UPDATE_CURRENT)

            shortcutManager.requestPinShortcut(pinShortcutInfo,
                    successCallback.intentSender)
        }
    }

    /**
     * Launchers match the shortcut to remove by name and intent. This intent holds only the
     * action, category and MainActivity, with none of the extras that createLaunchIntent adds.
     */
    fun removeShortcut(iconText: String) {
        val context = App.instance.applicationContext

        val shortcutIntent = Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")


        val intent = Intent("android.intent.action.MAIN")
        intent.addCategory("android.intent.category.LAUNCHER")
        intent.setClass(context, MainActivity::class.java)


        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", iconText)
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent)

        context.sendBroadcast(shortcutIntent)
    }
}
