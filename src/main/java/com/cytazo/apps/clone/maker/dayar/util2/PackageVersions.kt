/*
 * Looks up the version name and code of any installed package, logging failures and returning a
 * fallback instead of throwing.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import com.cytazo.apps.clone.maker.dayar.App

object PackageVersions {
  fun getVersionName(packageName: String): String {
    var versionName: String
    try {
      versionName = App.instance.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (t: Throwable) {
      t.printStackTrace()
      versionName = ""
    }

    return versionName
  }

  fun getVersionCode(packageName: String): Int {
    var versionCode: Int
    try {
      versionCode = App.instance.packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (t: Throwable) {
      t.printStackTrace()
      // -1 marks a missing package or failed lookup, lower than any real version code.
      versionCode = -1
    }

    return versionCode
  }
}
