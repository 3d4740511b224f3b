// Stand-in for the virtual-app engine's VActivityManager: starts engine apps as host activities and
// keeps track of which (package, user) pairs are running.
package com.lody.virtual.client.ipc

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lody.virtual.client.core.VirtualCore
import java.util.concurrent.ConcurrentHashMap

class VActivityManager private constructor() {

    private val running: MutableSet<Pair<String, Int>> = ConcurrentHashMap.newKeySet()
    @Volatile
    private var whiteList: Set<String> = emptySet()

    fun startActivity(intent: Intent, userId: Int) {
        Handler(Looper.getMainLooper()).post {
            val core = VirtualCore.get()
            val context = core.context ?: return@post
            val pkg = intent.component?.packageName ?: intent.`package` ?: return@post
            try {
                context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                Log.w("VActivityManager", "cannot start $pkg for user $userId", e)
                return@post
            }
            running.add(pkg to userId)
            core.uiCallbackFor(intent)?.onAppOpened(pkg, userId)
        }
    }

    fun isAppRunning(pkg: String, userId: Int): Boolean = (pkg to userId) in running

    fun setProcessWhiteList(list: List<String>) {
        whiteList = list.toSet()
    }

    /**
     * This only forgets the running records and stops no process, unlike the engine, which kills
     * the apps' processes.
     */
    fun killAllApps() {
        val keep = whiteList
        running.removeAll { it.first !in keep }
    }

    companion object {
        private val instance = VActivityManager()

        @JvmStatic
        fun get(): VActivityManager = instance
    }
}
