// Stand-in for the virtual-app engine's VirtualCore: one process (the main one); "installing" a package
// records it for engine users, taking the apk from the packages the host's PackageManager already knows.
package com.lody.virtual.client.core

import android.content.Context
import android.content.Intent
import com.lody.virtual.remote.InstallResult
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class VirtualCore private constructor() {

    interface UiCallback {
        fun onAppOpened(packageName: String, userId: Int)
    }

    abstract class VirtualInitializer {
        open fun onMainProcess() {}
        open fun onServerProcess() {}
        open fun onVirtualProcess() {}
    }

    val isMainProcess = true
    val isServerProcess = false
    val isVAppProcess = false

    @Volatile
    private var base: Context? = null
    // The application context, read when needed: during attachBaseContext the application may not be set yet.
    internal val context: Context?
        get() = base?.let { it.applicationContext ?: it }
    @Volatile
    private var crashHandler: CrashHandler? = null
    private val visibleOutsidePackages: MutableSet<String> = ConcurrentHashMap.newKeySet()
    // package -> the engine users it is installed for; guarded by `this`
    private val installed = HashMap<String, MutableSet<Int>>()
    // Intent has identity equality, so this is keyed by the Intent object itself.
    private val uiCallbacks = Collections.synchronizedMap(WeakHashMap<Intent, UiCallback>())

    fun startup(context: Context?) {
        base = context
    }

    fun initialize(initializer: VirtualInitializer) {
        when {
            isMainProcess -> initializer.onMainProcess()
            isServerProcess -> initializer.onServerProcess()
            isVAppProcess -> initializer.onVirtualProcess()
        }
    }

    /**
     * The handler is only stored and nothing here ever calls it, unlike the engine, which hands
     * crashes of virtual apps to it.
     */
    fun setCrashHandler(handler: CrashHandler) {
        crashHandler = handler
    }

    fun addVisibleOutsidePackage(pkg: String) {
        visibleOutsidePackages.add(pkg)
    }

    /**
     * `flags` is ignored here, and the package is recorded for user 0 only; the real engine copies
     * the apk in and uses the flags to choose how to install it.
     */
    fun installPackage(apkPath: String, flags: Int): InstallResult {
        val pm = context?.packageManager ?: return InstallResult(false, null, "engine not started")
        val app = pm.getInstalledApplications(0).firstOrNull { it.sourceDir == apkPath || it.publicSourceDir == apkPath }
            ?: return InstallResult(false, null, "no installed package has the apk $apkPath")
        synchronized(this) { installed.getOrPut(app.packageName) { HashSet() }.add(0) }
        return InstallResult(true, app.packageName, null)
    }

    @Synchronized
    fun isAppInstalled(pkg: String): Boolean = installed.containsKey(pkg)

    @Synchronized
    fun installPackageAsUser(userId: Int, pkg: String): Boolean = installed[pkg]?.add(userId) != null

    @Synchronized
    fun uninstallPackageAsUser(pkg: String, userId: Int): Boolean {
        val users = installed[pkg] ?: return false
        val removed = users.remove(userId)
        if (users.isEmpty()) installed.remove(pkg)
        return removed
    }

    @Synchronized
    fun uninstallPackage(pkg: String): Boolean = installed.remove(pkg) != null

    @Synchronized
    private fun isInstalledFor(pkg: String, userId: Int): Boolean = installed[pkg]?.contains(userId) == true

    fun getLaunchIntent(pkg: String, userId: Int): Intent? {
        if (!isInstalledFor(pkg, userId)) return null
        return context?.packageManager?.getLaunchIntentForPackage(pkg)
    }

    fun setUiCallback(intent: Intent, callback: UiCallback) {
        uiCallbacks[intent] = callback
    }

    internal fun uiCallbackFor(intent: Intent): UiCallback? = uiCallbacks[intent]

    companion object {
        private val instance = VirtualCore()

        @JvmStatic
        fun get(): VirtualCore = instance
    }
}
