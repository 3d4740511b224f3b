/*
 * Gives the clone table's name and each of its column names as functions that return fixed
 * strings.
 */
package com.cytazo.apps.clone.maker.dayar.db

/**
 * The table of saved clones and its column names.
 */
object AppTable {

    /**
     * The table name sits under Columns beside the column names, not on AppTable itself.
     */
    object Columns {
        fun tableName() = "apps"
        fun id() = "id"
        fun name() = "name"
        fun rawName() = "raw_name"
        fun iconPath() = "icon_path"
        fun apkPath() = "apk_path"
        fun packageName() = "package_name"
        fun sortOrder() = "sort_order"
        fun groupSortOrder() = "group_sort_order"
        fun groupId() = "group_id"
        fun cloneIndex() = "clone_index"
        fun groupName() = "group_name"
    }
}
