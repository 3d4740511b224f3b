/*
 * Reads and writes app entries in the table that AppSqliteHelper creates, through one writable
 * database opened on first use. Every public method is @Synchronized on this object, so calls from
 * different threads run one at a time. Rows with groupId 0 are loose apps, and rows with another
 * groupId are folded into GroupItems during loading. Clones of one package are told apart by
 * cloneIndex: nextCloneIndex picks the index, and findAppId uses it with the package name to find
 * the generated id.
 */
package com.cytazo.apps.clone.maker.dayar.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.bean.BaseAppItem
import com.cytazo.apps.clone.maker.dayar.bean.GroupItem
import com.cytazo.apps.clone.maker.dayar.bean.WhiteListItem

object AppDao {

    /**
     * Opened on the first DAO call; opening can create or upgrade the table through
     * AppSqliteHelper.
     */
    private val mDB: SQLiteDatabase by lazy {
        AppSqliteHelper.instance.writableDatabase
    }

    //    加载所有记录
    @Synchronized
    fun loadAllItems(): List<BaseAppItem> {
        // Grouping below compares each group row only with the previous group row, so the group
        // result depends on this sortOrder, then groupSortOrder ordering.
        val sql = "SELECT * FROM ${AppTable.Columns.tableName()} " +
                "ORDER BY ${AppTable.Columns.sortOrder()}, ${AppTable.Columns.groupSortOrder()} "

        val cursor = mDB.rawQuery(sql, null)
        val list = ArrayList<BaseAppItem>()
        // -1 means no group seen yet; each nonzero groupId different from the last one seen starts
        // a new GroupItem.
        var prevGroupId = -1
        var groupItem: GroupItem? = null
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex(AppTable.Columns.id()))
            val cloneIndex = cursor.getInt(cursor.getColumnIndex(AppTable.Columns.cloneIndex()))
            val name = cursor.getString(cursor.getColumnIndex(AppTable.Columns.name()))
            val rawName = cursor.getString(cursor.getColumnIndex(AppTable.Columns.rawName()))
            val iconPath = cursor.getString(cursor.getColumnIndex(AppTable.Columns.iconPath()))
            val sortOrder = cursor.getInt(cursor.getColumnIndex(AppTable.Columns.sortOrder()))
            val groupSortOrder =
                cursor.getInt(cursor.getColumnIndex(AppTable.Columns.groupSortOrder()))
            val apkPath = cursor.getString(cursor.getColumnIndex(AppTable.Columns.apkPath()))
            val packageName = cursor.getString(cursor.getColumnIndex(AppTable.Columns.packageName()))
            val groupId = cursor.getInt(cursor.getColumnIndex(AppTable.Columns.groupId()))
            val groupName = cursor.getString(cursor.getColumnIndex(AppTable.Columns.groupName()))

            // A groupId of 0 marks an ungrouped app, which is added directly with its own
            // sortOrder and leaves prevGroupId unchanged.
            if (groupId == 0) {
                val appItem = AppItem().apply {
                    this.id = id
                    this.name = name
                    this.rawName = rawName
                    this.sortOrder = sortOrder
                    this.iconPath = iconPath
                    this.packageName = packageName
                    this.apkPath = apkPath
                    this.cloneIndex = cloneIndex
                }
                list.add(appItem)

            } else if (prevGroupId == groupId) {
                val appItem = AppItem().apply {
                    this.id = id
                    this.name = name
                    this.rawName = rawName
                    this.sortOrder = groupSortOrder
                    this.iconPath = iconPath
                    this.packageName = packageName
                    this.apkPath = apkPath
                    this.cloneIndex = cloneIndex
                }
                groupItem!!.appItems.add(appItem)

            } else {
                // The first row of a group sets the group's sortOrder, id and name, and later rows
                // supply its apps. Example: groupIds 5, 5, 0, 5 give one GroupItem holding rows
                // two and four, plus one loose app.
                groupItem = GroupItem().apply {
                    this.sortOrder = sortOrder
                    this.groupId = groupId
                    this.groupName = groupName
                }
                list.add(groupItem)
                prevGroupId = groupId
            }
        }
        cursor.close()
        return list
    }

    //    加载白名单
    @Synchronized
    fun loadWhiteList(): List<WhiteListItem> {

        val list = ArrayList<WhiteListItem>()
        // distinct=true returns each packageName, rawName and iconPath combination once, so
        // entries with the same three values appear as one item.
        val c = mDB.query(
            true,
            AppTable.Columns.tableName(),
            arrayOf(
                AppTable.Columns.packageName(),
                AppTable.Columns.rawName(),
                AppTable.Columns.iconPath()
            ),
            null, null, null, null, null, null
        )
        while (c.moveToNext()) {
            val iconPath = c.getString(c.getColumnIndex(AppTable.Columns.iconPath()))
            val name = c.getString(c.getColumnIndex(AppTable.Columns.rawName()))
            val packageName = c.getString(c.getColumnIndex(AppTable.Columns.packageName()))
            list.add(
                WhiteListItem(
                    icon = iconPath,
                    name = name,
                    packageName = packageName
                )
            )
        }

        c.close()

        return list
    }

    //    增加app
    @Synchronized
    fun insertApp(appInfo: AppItem): Int {
        // Both name and rawName take appInfo.name. The id column is filled by AUTOINCREMENT. Group
        // columns stay NULL, which the cursor reads back as 0, so the app loads as ungrouped.
        val values = ContentValues()
        values.put(AppTable.Columns.name(), appInfo.name)
        values.put(AppTable.Columns.rawName(), appInfo.name)
        values.put(AppTable.Columns.packageName(), appInfo.packageName)
        values.put(AppTable.Columns.sortOrder(), appInfo.sortOrder)
        values.put(AppTable.Columns.apkPath(), appInfo.apkPath)
        values.put(AppTable.Columns.iconPath(), appInfo.iconPath)
        values.put(AppTable.Columns.cloneIndex(), appInfo.cloneIndex)
        mDB.insert(AppTable.Columns.tableName(), null, values)

        // The id is found again by package and clone index; -1 means no row matched.
        return findAppId(appInfo.packageName, appInfo.cloneIndex)
    }

    @Synchronized
    fun findAppId(packageName: String, cloneIndex: Int): Int {
        // cloneIndex is an Int placed directly into the SQL, while packageName is bound as an
        // argument.
        val selectSql = "SELECT ${AppTable.Columns.id()} FROM ${AppTable.Columns.tableName()}" +
                " WHERE ${AppTable.Columns.packageName()} = ?" +
                " AND ${AppTable.Columns.cloneIndex()} = $cloneIndex"

        val cursor = mDB.rawQuery(selectSql, arrayOf(packageName))
        var appId = -1
        // Only the first matching row is read; with no match, appId stays -1.
        while (cursor.moveToNext()) {
            appId = cursor.getInt(0)
            break
        }
        cursor.close()
        return appId
    }

    /**
     * 获取下一个克隆索引值
     */
    @Synchronized
    fun nextCloneIndex(packageName: String): Int {
        // Sorted ascending, so the list position can be compared with the stored index.
        val cursor = mDB.rawQuery(
            "select ${AppTable.Columns.cloneIndex()} from ${AppTable.Columns.tableName()}" +
                    " where ${AppTable.Columns.packageName()} = ?" +
                    " order by ${AppTable.Columns.cloneIndex()}", arrayOf(packageName)
        )
        val cloneIndexList = ArrayList<Int>()
        while (cursor.moveToNext()) {
            cloneIndexList.add(cursor.getInt(0))
        }
        cursor.close()

        // No rows for the package, so the base index 0 is free.
        if (cloneIndexList.isEmpty()) {
            return 0
        } else if (cloneIndexList.last() != cloneIndexList.lastIndex) {
            var index = 0
            for (i in cloneIndexList) {
                if (index != i) {
                    return index
                }
                index++
            }
            return 0
        } else {
            // The indexes are 0 until size, so this returns size: [0] gives 1, [0, 1] gives 2.
            return cloneIndexList.size
        }
    }

    //删除app
    @Synchronized
    fun deleteApp(id: Int) {
        // Other clones keep their cloneIndex, so nextCloneIndex can hand out the freed index
        // again.
        mDB.delete(
            AppTable.Columns.tableName(),
            "${AppTable.Columns.id()} = ?",
            arrayOf(id.toString())
        )
    }

    //更新顺序
    @Synchronized
    fun updateSortOrder(id: Int, sortOrder: Int) {
        // Writes only the top-level sortOrder column; loadAllItems orders apps inside a group by
        // groupSortOrder instead.
        val values = ContentValues()
        values.put(AppTable.Columns.sortOrder(), sortOrder)
        mDB.update(
            AppTable.Columns.tableName(),
            values,
            "${AppTable.Columns.id()} = ?",
            arrayOf(id.toString())
        )
    }

    //计算克隆次数
    @Synchronized
    fun countClones(packageName: String): Int {
        var count = 0
        // count over cloneIndex includes the base row with index 0 and skips NULL values, so a
        // base app with two clones gives 3. The query yields exactly one row.
        val c = mDB.rawQuery(
            "select count(${AppTable.Columns.cloneIndex()}) from ${AppTable.Columns.tableName()}" +
                    " where ${AppTable.Columns.packageName()} = ?", arrayOf(packageName)
        )
        while (c.moveToNext()) {
            count = c.getInt(0)
        }
        c.close()
        return count
    }

    //更新名称
    @Synchronized
    fun updateName(id: Int, name: String) {
        // Only name changes; rawName keeps the name stored at insert, and that is what
        // loadWhiteList reports.
        val values = ContentValues()
        values.put(AppTable.Columns.name(), name)
        mDB.update(
            AppTable.Columns.tableName(),
            values,
            "${AppTable.Columns.id()} = ?",
            arrayOf(id.toString())
        )
    }
}
