package com.cytazo.apps.clone.maker.dayar

import com.lody.virtual.client.ipc.VActivityManager

/**
 * A task to kill all applications.
 */
object KillAllAppsTask : Runnable {
    override fun run() {
        // This kills every process owned by the virtual apps.
        VActivityManager.get().killAllApps()
    }
}
