package com.cytazo.apps.clone.maker.dayar.util2

import java.io.File

object FileHelper {

    /**
     * Creates the folder and its parents when missing; true when it exists afterwards.
     */
    fun ensureDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }
}
