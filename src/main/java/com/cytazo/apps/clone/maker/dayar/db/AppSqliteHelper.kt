/*
 * Opens the db_app database at schema version 101, which holds a single app table. The shared
 * instance is built lazily from App.instance, so it must not be touched before that is set. When
 * the stored version is older, onUpgrade drops the table and recreates it empty, and every row is
 * lost.
 */
package com.cytazo.apps.clone.maker.dayar.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cytazo.apps.clone.maker.dayar.App

class AppSqliteHelper(context: Context) : SQLiteOpenHelper(context, "db_app", null, 101) {

    //    创建表SQL
    private val createSql = StringBuilder().apply {
        append("CREATE TABLE IF NOT EXISTS ")
        append(AppTable.Columns.tableName())
        append("(")
        append("'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , ")
        append("${AppTable.Columns.name()} VARCHAR, ")
        append("${AppTable.Columns.rawName()} VARCHAR, ")
        append("${AppTable.Columns.iconPath()} VARCHAR, ")
        append("${AppTable.Columns.apkPath()} VARCHAR, ")
        append("${AppTable.Columns.packageName()} VARCHAR, ")
        append("${AppTable.Columns.sortOrder()} INTEGER, ")
        append("${AppTable.Columns.groupSortOrder()} INTEGER, ")
        append("${AppTable.Columns.groupId()} INTEGER, ")
        append("${AppTable.Columns.cloneIndex()} INTEGER, ")
        append("${AppTable.Columns.groupName()} VARCHAR")
        append(");")
    }.toString()

    //    删除表SQL
    private val dropSql = StringBuilder().apply {
        append("DROP TABLE ")
        append(AppTable.Columns.tableName())
        append(";")
    }.toString()

    companion object {
        val instance: AppSqliteHelper by lazy {
            AppSqliteHelper(App.instance)
        }

    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The framework passes db as nullable here; a null db makes this do nothing.
        db?.apply {
            execSQL(createSql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.apply {
            execSQL(dropSql)
            onCreate(this)
        }
    }
}
