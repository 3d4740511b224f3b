/*
 * Id, display name, sort position and icon shared by app and group rows.
 */
package com.cytazo.apps.clone.maker.dayar.bean

import android.graphics.drawable.Drawable

abstract class BaseAppItem : ListItem {
    open var id: Int = 0
    open var name: String? = ""
    override var sortOrder: Int = 0
    var icon: Drawable? = null
}
