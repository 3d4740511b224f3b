package com.cytazo.apps.clone.maker.dayar

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.AsyncTask
import android.os.Looper
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import com.cytazo.apps.clone.maker.dayar.util2.Throttler
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * The app's objects outlive one test in Robolectric's sandbox, so each test starts from an empty
 * database, empty preferences and an empty grid, through the app's own code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UnreadableCpuAbiShadow::class])
abstract class AppTestBase {

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun cleanState() {
        settle()
        AppDao.loadAllItems().forEach { AppDao.deleteApp(it.id) }
        PrefsHelper.saveBooleans("", hashMapOf())
        PrefsHelper.saveBooleans("white_list", hashMapOf())
        ActionPanelController.instance.expanded = false
        AppGridStore.refresh()
        settle()
        // The clock starts again each test, so the add button's throttle forgets the last run.
        Throttler::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    }

    /**
     * Waits until the background pool has been quiet for a while (a task just handed to a new
     * worker shows neither as queued nor as active) and runs the main looper's queued work.
     */
    fun settle() {
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        var quiet = 0
        while (quiet < 4) {
            Thread.sleep(10)
            quiet = if (pool.activeCount == 0 && pool.queue.isEmpty()) quiet + 1 else 0
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /** An app installed on the host, with a launcher activity when asked. */
    fun installHostApp(packageName: String, label: String, launchable: Boolean = true) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                sourceDir = "/data/app/$packageName/base.apk"
                publicSourceDir = sourceDir
            }
        })
        if (launchable) {
            val activity = ComponentName(packageName, "$packageName.MainActivity")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
    }

    /** A clone saved by the app's own DAO, as adding a clone leaves it. */
    fun saveClone(packageName: String, name: String, cloneIndex: Int = 0, sortOrder: Int = 0, iconPath: String? = null): AppItem {
        val item = AppItem().apply {
            this.packageName = packageName
            this.name = name
            rawName = name
            apkPath = "/data/app/$packageName/base.apk"
            this.cloneIndex = cloneIndex
            this.sortOrder = sortOrder
            this.iconPath = iconPath
        }
        item.id = AppDao.insertApp(item)
        return item
    }

    /** Starts the app again (App.onCreate) and the main screen, and waits for the grid. */
    fun startMainScreen(intent: Intent? = null): MainActivity {
        app.onCreate()
        settle()
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        val activity = controller.setup().get()
        settle()
        return activity
    }

    /** The next activity that the given one started of the given class (others it started are skipped). */
    fun startedActivity(activity: Activity, type: Class<*>): Intent {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity
            assertNotNull("${type.simpleName} was not started", intent)
            if (intent.component?.className == type.name) return intent
        }
    }
}
