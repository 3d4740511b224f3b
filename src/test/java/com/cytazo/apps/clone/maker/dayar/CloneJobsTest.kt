/*
 * Exercises the clone workflow under Robolectric: saved clones fill the main screen's paged grid,
 * the add dialog turns checked host apps into new clones, and opening a clone by long press or
 * from a shortcut passes package and user id to AdsActivity, which launches it through the virtual
 * engine. Tests share state through AppGridStore.items, AppDao and PrefsHelper. Each test seeds
 * that state with the base-class helpers first and only then starts the screen. Before asserting,
 * it idles the main looper with settle or waitUntil, because loading and installing are not done
 * when a click returns.
 */
package com.cytazo.apps.clone.maker.dayar

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.adapter.AppGridAdapter
import com.cytazo.apps.clone.maker.dayar.adapter.AppListAdapter
import com.cytazo.apps.clone.maker.dayar.adapter.AppPagerAdapter
import com.cytazo.apps.clone.maker.dayar.adapter.CheckStateListener
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.dialog.SelectAppDialog
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import com.cytazo.apps.clone.maker.dayar.util2.ShortcutHelper
import com.cytazo.apps.clone.maker.dayar.view.grid.DragGridView
import com.cytazo.apps.clone.maker.dayar.view.indicator.PageIndicatorView
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.lody.virtual.os.VUserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** App start, main screen, add clones, open a clone, open from a shortcut. */
class CloneJobsTest : AppTestBase() {

    /**
     * Reads each laid-out child's tv_app_name in child order, so it sees only the cells of that
     * one page.
     */
    private fun gridNames(grid: DragGridView) =
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_app_name).text.toString() }

    @Test
    fun appStartsAndGridShowsSavedClones() {
        saveClone("com.host.alpha", "Alpha")
        saveClone("com.host.beta", "Beta", sortOrder = 1)
        val activity = startMainScreen()
        // Each page's grid is tagged with its page index, so tag 0 is the first page.
        val grid = activity.findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(0)
        // The order rests on Beta's sortOrder 1 ranking after Alpha's default.
        assertEquals(listOf("Alpha", "Beta"), gridNames(grid))
        assertTrue((grid.adapter as AppGridAdapter).isDraggable(0))
    }

    @Test
    fun appStartLoadsClonesAndHandsWhiteListToEngine() {
        // Each clone must be both installed in the engine as user 0 and saved, so that the reload
        // finds it and it can be started.
        for (name in listOf("alpha", "beta")) {
            installHostApp("com.start.$name", name)
            VirtualCore.get().installPackage("/data/app/com.start.$name/base.apk", 0)
            saveClone("com.start.$name", name)
        }
        // The white list is a map of package to true; only alpha is on it.
        PrefsHelper.saveBooleans("white_list", hashMapOf("com.start.alpha" to true))
        // Runs startup again so that it loads the clones and white list seeded above.
        app.onCreate()
        waitUntil { AppGridStore.items.map { it.name } == listOf("alpha", "beta") }
        for (name in listOf("alpha", "beta")) {
            VActivityManager.get().startActivity(VirtualCore.get().getLaunchIntent("com.start.$name", 0)!!, 0)
        }
        settle()
        // Killing everything spares white-listed packages: alpha keeps running and beta stops,
        // which shows startup handed the list to the engine.
        VActivityManager.get().killAllApps()
        assertTrue(VActivityManager.get().isAppRunning("com.start.alpha", 0))
        assertFalse(VActivityManager.get().isAppRunning("com.start.beta", 0))
    }

    @Test
    fun mainScreenPagesClonesByTwelveWithIndicatorAndDrawer() {
        // Thirteen clones at twelve per page give two pages, and the second page holds only "App
        // 12".
        repeat(13) { saveClone("com.page.app$it", "App $it", sortOrder = it) }
        val activity = startMainScreen()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        val indicator = activity.findViewById<PageIndicatorView>(R.id.indicator)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, indicator.count)
        val first = pager.findViewWithTag<DragGridView>(0)
        // Four columns of twelve cells make three rows per page.
        assertEquals(4, first.numColumns)
        assertEquals(12, first.adapter.count)
        pager.currentItem = 1
        settle()
        assertEquals(listOf("App 12"), gridNames(pager.findViewWithTag(1)))
        assertEquals(1, indicator.position)
        // The slider bar opens the drawer from the start edge.
        activity.findViewById<View>(R.id.slider_bar).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        repeat(20) {
            // Robolectric draws no frames, so the drawer's slide is stepped as frames would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START))
    }

    @Test
    fun pageCountRoundsUp() {
        // Page count is clones divided by twelve, rounded up: 25 gives 12+12+1, so 3 pages; 24
        // gives exactly 2; 0 gives no pages at all, not one empty page.
        for ((clones, pages) in listOf(25 to 3, 24 to 2, 0 to 0)) {
            // The adapter takes no arguments and counts the shared AppGridStore.items, so the list
            // is cleared for each case.
            AppGridStore.items.clear()
            repeat(clones) { AppGridStore.items.add(ItemWrapper(saveClone("com.count.app$it", "App $it"))) }
            assertEquals(pages, AppPagerAdapter().count)
        }
    }

    @Test
    fun nextCloneIndexFillsTheLowestGap() {
        // The index is the lowest one not yet used by that package. With 0, 1 and 3 saved, the gap
        // at 2 is returned.
        assertEquals(0, AppDao.nextCloneIndex("com.gap"))
        saveClone("com.gap", "Gap", 0)
        assertEquals(1, AppDao.nextCloneIndex("com.gap"))
        saveClone("com.gap", "Gap", 1)
        assertEquals(2, AppDao.nextCloneIndex("com.gap"))
        saveClone("com.gap", "Gap", 3)
        assertEquals(2, AppDao.nextCloneIndex("com.gap"))
        // Indexes of other packages don't count: com.late holds only 1, so 0 is still free for it.
        saveClone("com.late", "Late", 1)
        assertEquals(0, AppDao.nextCloneIndex("com.late"))
    }

    private fun openAddDialog(activity: MainActivity): SelectAppDialog {
        // Each opening moves the simulated clock two seconds ahead before the click, so
        // consecutive openings in one test are two seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.btn_add).performClick()
        settle()
        // The newest dialog is the one this click opened.
        return ShadowDialog.getLatestDialog() as SelectAppDialog
    }

    private fun clickRow(dialog: SelectAppDialog, position: Int) {
        // Clicking the whole row toggles its check. The holder must be laid out, or the non-null
        // assertion throws.
        dialog.findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun title(dialog: SelectAppDialog) = dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString()

    @Test
    fun addClonesInstallsCheckedAppsWithCloneIndexAndIcon() {
        installHostApp("com.add.alpha", "Alpha")
        installHostApp("com.add.beta", "Beta")
        val activity = startMainScreen()
        var dialog = openAddDialog(activity)
        // The dialog lists the installed host apps, here in name order.
        assertEquals(listOf("Alpha", "Beta"), dialog.localApps.map { it.appName })
        clickRow(dialog, 0)
        clickRow(dialog, 1)
        // The title formats the checked count, then the total: 2 of 2.
        assertEquals(activity.getString(R.string.select_app_count, 2, 2), title(dialog))
        // A separate adapter, bound by hand, shows that a row click reports its own position to
        // the CheckStateListener, here position 0.
        val rows = AppListAdapter(activity, AppGridStore.getLocalApps())
        val tapped = ArrayList<Int>()
        rows.setCheckStateListener(object : CheckStateListener {
            override fun onCheckStateChanged(check: Boolean, position: Int) { tapped.add(position) }
        })
        val row = rows.createHolder(FrameLayout(activity), 0)
        rows.bindItem(row, 0)
        row.itemView.performClick()
        assertEquals(listOf(0), tapped)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // Installing finishes after the click returns, so the test waits for the store to grow.
        waitUntil { AppGridStore.items.size == 2 }
        assertFalse(dialog.isShowing)

        dialog = openAddDialog(activity)
        clickRow(dialog, 0)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        waitUntil { AppGridStore.items.size == 3 }
        // The second Alpha takes clone index 1 because Alpha already holds 0; Beta, a different
        // package, starts at 0.
        assertEquals(listOf(0, 0, 1), AppGridStore.items.map { it.cloneIndex })
        assertEquals(2, AppDao.countClones("com.add.alpha"))
        // Clone index 1 runs as virtual user 1, so that user now exists.
        assertNotNull(VUserManager.get().getUserInfo(1))
        // Adding a clone writes its icon to a file whose path is kept on the item.
        assertTrue(File(AppGridStore.items[2].appItem.iconPath!!).exists())
        val grid = activity.findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(0)
        assertEquals(listOf("Alpha", "Beta", "Alpha"), gridNames(grid))
    }

    @Test
    fun addDialogClosesOnNothingClearsOnCancelAndSkipsFailedInstalls() {
        installHostApp("com.add.gamma", "Gamma")
        installHostApp("com.add.delta", "Delta")
        val activity = startMainScreen()
        var dialog = openAddDialog(activity)
        // With nothing checked, confirming just closes the dialog.
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertFalse(dialog.isShowing)

        dialog = openAddDialog(activity)
        clickRow(dialog, 0)
        dialog.findViewById<View>(R.id.btn_negative).performClick()
        dialog = openAddDialog(activity)
        // Cancelling cleared the earlier check, so the reopened title counts 0 of 2.
        assertEquals(activity.getString(R.string.select_app_count, 0, 2), title(dialog))
        clickRow(dialog, 0)
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        // Pressing back also clears the check it leaves behind.
        assertFalse(dialog.localApps[0].checked)

        dialog = openAddDialog(activity)
        clickRow(dialog, 0)
        clickRow(dialog, 1)
        // Delta is removed after it was checked, so its install fails while Gamma's succeeds.
        shadowOf(app.packageManager).removePackage("com.add.delta")
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // Only one of the two installs lands, so the test waits for the dialog to close rather
        // than for a count.
        waitUntil { !dialog.isShowing }
        assertEquals(listOf("Gamma"), AppGridStore.items.map { it.name })
    }

    @Test
    fun longPressOpensCloneThroughEngine() {
        installHostApp("com.open.alpha", "Alpha")
        VirtualCore.get().installPackage("/data/app/com.open.alpha/base.apk", 0)
        saveClone("com.open.alpha", "Alpha")
        val activity = startMainScreen()
        val grid = activity.findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(0)
        // The grid's long-click listener is called directly, as a long press would call it.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, 0)
        val intent = startedActivity(activity, AdsActivity::class.java)
        assertEquals("com.open.alpha", intent.getStringExtra("package_name"))
        // The user id passed on is the clone's index, 0 here.
        assertEquals(0, intent.getIntExtra("user_id", -1))
        // Each open increments app_click_count, which the rating rule reads.
        assertEquals(1, PrefsHelper.getInt("app_click_count", 0))

        val ads = Robolectric.buildActivity(AdsActivity::class.java, intent).setup().get()
        assertEquals(ads.getString(R.string.app_start, "Alpha"), ads.findViewById<TextView>(R.id.tv_open).text.toString())
        // AdsActivity finishes itself once it has started the clone.
        waitUntil { ads.isFinishing }
        assertTrue(VActivityManager.get().isAppRunning("com.open.alpha", 0))
        // The activity started on the host belongs to the clone's package.
        assertEquals("com.open.alpha", shadowOf(app).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun openWithoutLaunchIntentGivesToast() {
        val intent = android.content.Intent(app, AdsActivity::class.java)
            .putExtra("package_name", "com.open.ghost").putExtra("user_id", 0).putExtra("app_name", "Ghost")
        val ads = Robolectric.buildActivity(AdsActivity::class.java, intent).setup().get()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(ads.getString(R.string.app_invalid_tips, "Ghost"), ShadowToast.getTextOfLatestToast())
        assertFalse(ads.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun shortcutIntentForwardsToAdsActivity() {
        val item = saveClone("com.short.alpha", "Alpha", cloneIndex = 1)
        // A shortcut intent given to the main screen is forwarded to AdsActivity with package,
        // user id (clone index 1) and app name, and the main screen then finishes.
        val activity = startMainScreen(ShortcutHelper.createLaunchIntent(item))
        val intent = startedActivity(activity, AdsActivity::class.java)
        assertEquals("com.short.alpha", intent.getStringExtra("package_name"))
        assertEquals(1, intent.getIntExtra("user_id", -1))
        assertEquals("Alpha", intent.getStringExtra("app_name"))
        assertTrue(activity.isFinishing)
    }
}
