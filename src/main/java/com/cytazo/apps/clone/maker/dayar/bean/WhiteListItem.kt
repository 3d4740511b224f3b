/*
 * Package name, raw name and optional icon path, as loadWhiteList reads them.
 */
package com.cytazo.apps.clone.maker.dayar.bean

data class WhiteListItem(val icon: String?, val name: String, val packageName: String)
