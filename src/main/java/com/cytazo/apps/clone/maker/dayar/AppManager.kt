/*
 * Wraps VirtualCore, VActivityManager and VUserManager calls that install, remove and launch apps
 * inside the virtual environment, and holds no state of its own. ensureUserFor links AppDao's
 * clone index to a virtual user: it creates the user if missing, installs the package for it and
 * returns the index, which callers can pass to launchApp.
 */
package com.cytazo.apps.clone.maker.dayar

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.lody.virtual.os.VUserManager
import com.lody.virtual.remote.InstallResult
import com.cytazo.apps.clone.maker.dayar.db.AppDao

/**
 * App manager
 */
object AppManager {

    fun installApk(apkPath: String): InstallResult {
        return VirtualCore.get().installPackage(apkPath, 48)
    }

    fun isInstalled(packageName: String): Boolean {
        return VirtualCore.get().isAppInstalled(packageName)
    }

    fun installForUser(userId: Int, packageName: String): Boolean {
        return VirtualCore.get().installPackageAsUser(userId, packageName)
    }

    fun uninstallForUser(packageName: String, userId: Int): Boolean {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId)
    }

    fun uninstallApp(packageName: String): Boolean {
        return VirtualCore.get().uninstallPackage(packageName)
    }

    /**
     * @return `true` if app can be launched.
     */
    fun launchApp(packageName: String, userId: Int, callback: VirtualCore.UiCallback): Boolean {
        // The intent is null when the package has no launch intent for that user. The method then
        // logs to Crashlytics and returns false without starting anything.
        val launchIntent = VirtualCore.get().getLaunchIntent(packageName, userId)
        if (launchIntent != null) {
            // The callback is attached to the intent before the activity starts.
            VirtualCore.get().setUiCallback(launchIntent, callback)
            VActivityManager.get().startActivity(launchIntent, userId)
            return true
        } else {
            Crashlytics.log(Log.INFO, "cpx", "$packageName has't launch intent.")
            return false
        }
    }

    /**
     * @return user index
     */
    fun ensureUserFor(packageName: String): Int {
        val userId = AppDao.nextCloneIndex(packageName)
        // Index 0 skips user creation and the per-user install and is returned unchanged. For
        // example, index 2 with no user 2 creates "user2" and then installs the package for it.
        if (userId != 0) {
            if (VUserManager.get().getUserInfo(userId) == null) {
                VUserManager.get().createUserByUserId("user" + userId, userId, 19)
            }

            // The Boolean result of the install is ignored; userId is returned either way.
            installForUser(userId, packageName)
        }
        return userId
    }

}
