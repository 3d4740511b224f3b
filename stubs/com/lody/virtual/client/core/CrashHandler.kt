// Stand-in for the virtual-app engine's CrashHandler: receives crashes of virtual apps.
package com.lody.virtual.client.core

interface CrashHandler {
    fun handleUncaughtException(thread: Thread?, throwable: Throwable?)
}
