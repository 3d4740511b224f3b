/*
 * Decides on update prompts by comparing installed and remote version codes, and rate-limits the
 * prompt through one shared stored timestamp.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.RemoteConfigHelper
import com.cytazo.apps.clone.maker.dayar.util2.PackageVersions
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import java.util.concurrent.TimeUnit

object UpdateHelper {

  fun isUpdateNeeded(): Boolean {
    val packageName = App.instance.packageName
    val versionCode = PackageVersions.getVersionCode(packageName)
    val newVersionCode = RemoteConfigHelper.getVersionCode()
    // Installed 12 versus remote 14 gives true; a failed lookup gives -1.
    return versionCode < newVersionCode
  }
  fun isForceUpdate(): Boolean {
    return RemoteConfigHelper.isForceUpdate()
  }
  fun shouldShowUpdate(): Boolean {
    val lastUpdateShowTime = PrefsHelper.getLong("LAST_UPDATE_SHOW_TIME", 0)
    // With nothing stored, the default 0 makes this true; after recording, it stays false for
    // 86,400,000 ms.
    return System.currentTimeMillis() - lastUpdateShowTime > TimeUnit.DAYS.toMillis(1)
  }

  fun recordUpdateShown() {
    PrefsHelper.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis())
  }
}
