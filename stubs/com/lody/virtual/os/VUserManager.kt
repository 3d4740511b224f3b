// Stand-in for the virtual-app engine's VUserManager: the engine's users, kept in memory.
package com.lody.virtual.os

import java.util.concurrent.ConcurrentHashMap

class VUserManager private constructor() {

    private val users = ConcurrentHashMap<Int, VUserInfo>()

    fun getUserInfo(id: Int): VUserInfo? = users[id]

    fun createUserByUserId(name: String, id: Int, flags: Int): VUserInfo =
        VUserInfo(id, name, flags).also { users[id] = it }

    companion object {
        private val instance = VUserManager()

        @JvmStatic
        fun get(): VUserManager = instance
    }
}
