/*
 * Builds the app's working directory paths. Most sit in a launcher folder under external storage,
 * while tmpPath sits under the app's internal data directory. The paths are getters recomputed on
 * every read. The init block creates all five directories on first access to the object.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.content.Context
import android.text.TextUtils
import com.cytazo.apps.clone.maker.dayar.App
import java.io.File

object StoragePaths {
  private val folderName = "launcher"

  /**
   * Runs once on first use; the getters have no backing fields, so reading them here before their
   * declarations works.
   */
  init {
    FileHelper.ensureDir(rootPath)
    FileHelper.ensureDir(backupPath)
    FileHelper.ensureDir(tmpPath)
    FileHelper.ensureDir(saveImagePath)
    FileHelper.ensureDir(logPath)
  }

  val saveImagePath: String
    get() = StorageRoot.getRootPath() + folderName + "/saveImage/"

  val rootPath: String
    get() = StorageRoot.getRootPath() + folderName + "/"

  val backupPath: String
    get() = StorageRoot.getRootPath() + folderName + "/backup/"

  val logPath: String
    get() = StorageRoot.getRootPath() + folderName + "/logs/"

  // Parent of the app's files directory when writable, otherwise /data/data/<package>/.
  val dataPath: String
    get() {
      val appContext = App.instance.applicationContext
      if (appContext != null) {
        val filePath = appContext.filesDir
        if (filePath != null && filePath.isDirectory) {
          // For example, a files dir of /data/user/0/pkg/files gives /data/user/0/pkg/.
          val dataPath = filePath.parent
          if (!TextUtils.isEmpty(dataPath)) {
            val fileDir = File(dataPath)
            if (fileDir.isDirectory && fileDir.canWrite()) {
              return fileDir.absolutePath + "/"
            }
          }
        }
      }
      return "/data/data/" + getPackageName(App.instance.applicationContext) + "/"
    }

  val tmpPath: String
    get() = dataPath + folderName + "/tmp/"

  fun getPackageName(ctx: Context?): String {
    return ctx?.packageName ?: ""
  }
}
