// Stand-in for the virtual-app engine's VUserInfo: one engine user.
package com.lody.virtual.os

data class VUserInfo(val id: Int, val name: String, val flags: Int)
