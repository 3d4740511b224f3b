/*
 * Caches the app's package name, read from App on PackageHolder's first access.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import com.cytazo.apps.clone.maker.dayar.App

object PackageNames {

  object PackageHolder {
    val packageName = App.instance.packageName
  }
}
