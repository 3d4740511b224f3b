/*
 * A named group of AppItems that AppDao builds from rows sharing one nonzero groupId; bind draws
 * nothing for it.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder

class GroupItem : BaseAppItem() {
    lateinit var groupName: String
    val appItems = ArrayList<AppItem>()

    private var label: String? = ""
    override var name: String?
        get() = groupName
        set(value) {
            label = value
        }

    private var assignedId = 0

    /**
     * id reads come from groupId, so a value assigned to id does not change what id returns.
     */
    override var id: Int
        get() = groupId
        set(value) {
            assignedId = value
        }

    var groupId: Int = 0

    override fun bind(holder: AppItemHolder) {
    }
}
