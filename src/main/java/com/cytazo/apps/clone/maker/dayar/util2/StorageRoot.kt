/*
 * Resolves the external storage root once and caches it with a trailing slash.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.os.Environment
import android.text.TextUtils

object StorageRoot {
  private const val LIMIT = 10
  private var sentinel = -1
  private var rootPath: String? = null

  private fun resolveRootPath(): String {
    // Only the first call queries Environment; later calls reuse the cached string.
    if (TextUtils.isEmpty(rootPath)) {
      rootPath = Environment.getExternalStorageDirectory().toString() + "/"
    }
    return rootPath!!
  }

  fun getRootPath(): String {
    return resolveRootPath()
  }
}
