/*
 * Robolectric tests that drive the main screen's action panel by touch. A helper clicks a grid
 * cell so the grid lifts a popup copy of it. Move and up events are then sent to the popup's root
 * view, so that the copy's centre lands on the shortcut, rename or uninstall target. After each
 * step, two seconds of looper time pass so that animations finish. The tests then check the panel,
 * the dialogs, the rows in AppDao, the pinned shortcuts and the virtual environment's packages,
 * and they rely on AppTestBase to empty all state first.
 */
package com.cytazo.apps.clone.maker.dayar

import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.dialog.PromptDialog
import com.cytazo.apps.clone.maker.dayar.dialog.RenameDialog
import com.cytazo.apps.clone.maker.dayar.view.grid.DragGridView
import com.cytazo.apps.clone.maker.dayar.view.grid.DragPopupWindow
import com.lody.virtual.client.core.VirtualCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The action panel, and rename, shortcut and uninstall through it. */
class ActionPanelTest : AppTestBase() {

    /**
     * A getter, so each use reads ActionPanelController.instance again.
     */
    private val panel get() = ActionPanelController.instance

    /**
     * Advances the main looper's clock by two seconds and runs what falls due, so animations
     * started by a step have ended before the next assertion.
     */
    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Finds the first page by tag 0, the tag that DragGridView.startItemDrag reads back as the
     * page index.
     */
    private fun grid(activity: MainActivity) =
        activity.findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(0)

    /** Taps the cell, as the grid's click does, and returns the popup holding its copy. */
    private fun tap(activity: MainActivity, position: Int): DragPopupWindow {
        val grid = grid(activity)
        // performItemClick calls the click handling directly and dispatches no touch, so the drag
        // starts from whatever down point the grid last recorded.
        grid.performItemClick(grid.getChildAt(position), position, grid.adapter.getItemId(position))
        runAnimations()
        // The cast fails the test if the click showed no drag popup.
        return shadowOf(app).latestPopupWindow as DragPopupWindow
    }

    private fun touch(popup: DragPopupWindow, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        // The popup's root view passes the event to the touch interceptor that startItemDrag
        // installed, which turns move, up and cancel into drag steps.
        popup.contentView.rootView.dispatchTouchEvent(event)
        runAnimations()
    }

    /** Moves the finger so that the copy's centre lands on the given action (0 shortcut, 1 rename, 2 uninstall). */
    private fun dragOver(popup: DragPopupWindow, action: Int) {
        // After a move to (0,0), the copy's translation is its offset from the finger.
        touch(popup, MotionEvent.ACTION_MOVE, 0f, 0f)
        val copy = popup.dragImageView
        val target = panel.actionItems[action].visibleRect
        // Moving the finger to the target centre, minus that offset and half the copy's size, puts
        // the copy's centre on the target.
        touch(popup, MotionEvent.ACTION_MOVE, target.exactCenterX() - copy.translationX - copy.width / 2f,
            target.exactCenterY() - copy.translationY - copy.height / 2f)
    }

    /**
     * The up point is not aimed; each test first moves the copy to where it should be dropped.
     */
    private fun drop(popup: DragPopupWindow) = touch(popup, MotionEvent.ACTION_UP, 0f, 0f)

    private fun dropOn(activity: MainActivity, position: Int, action: Int) {
        val popup = tap(activity, position)
        dragOver(popup, action)
        drop(popup)
    }

    @Test
    fun tapOpensPanelDragSelectsActionsAndDropElsewhereClosesIt() {
        saveClone("com.panel.alpha", "Alpha")
        saveClone("com.panel.beta", "Beta", sortOrder = 1)
        val activity = startMainScreen()
        val popup = tap(activity, 0)
        assertTrue(panel.expanded)
        assertTrue(popup.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_action_view).visibility)
        assertEquals(0.92f, activity.findViewById<View>(R.id.viewpager).scaleX, 0.001f)
        assertTrue(panel.bitmap != null)

        // A click while a copy is lifted must not start a second drag, so the latest popup is
        // still the first one.
        tap(activity, 1)
        assertTrue(shadowOf(app).latestPopupWindow === popup)

        dragOver(popup, 1)
        assertTrue(activity.findViewById<View>(R.id.action_rename_icon).isSelected)
        dragOver(popup, 0)
        assertTrue(activity.findViewById<View>(R.id.action_shortcut_icon).isSelected)
        assertFalse(activity.findViewById<View>(R.id.action_rename_icon).isSelected)
        // A move far below the action bar selects no action, so the drop puts the copy back;
        // closing the popup then closes the panel, and no dialog opens.
        touch(popup, MotionEvent.ACTION_MOVE, 0f, 1000f)
        drop(popup)
        assertFalse(popup.isShowing)
        assertFalse(panel.expanded)
        assertEquals(1f, activity.findViewById<View>(R.id.viewpager).scaleX, 0.001f)
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // Once the panel has closed, a click lifts a new popup, so the grid can start drags again.
        assertTrue(tap(activity, 1) !== popup)
        assertTrue(panel.expanded)
    }

    @Test
    fun renameSavesNewNameAndRejectsEmptyOne() {
        saveClone("com.rename.alpha", "Alpha")
        saveClone("com.rename.beta", "Beta", sortOrder = 1)
        val activity = startMainScreen()
        // Drops cell 1 (Beta) on rename, action 1.
        dropOn(activity, 1, 1)
        val dialog = ShadowDialog.getLatestDialog() as RenameDialog
        assertTrue(dialog.findViewById<ImageView>(R.id.icon).drawable != null)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals(activity.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.edit_text).setText("Work Beta")
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertFalse(dialog.isShowing)
        // settle lets any background save and the grid's redraw finish before the cell names are
        // read.
        settle()
        val names = { g: DragGridView -> (0 until g.childCount).map { g.getChildAt(it).findViewById<TextView>(R.id.tv_app_name).text.toString() } }
        assertEquals(listOf("Alpha", "Work Beta"), names(grid(activity)))
        // A newly started main screen must show the new name, so it was saved to the database.
        assertEquals(listOf("Alpha", "Work Beta"), names(grid(startMainScreen())))
    }

    @Test
    fun shortcutPinsLaunchIntentForClonesWithIcon() {
        // Only Alpha has an icon path; Beta's shortcut is confirmed too, but it is not pinned.
        saveClone("com.pin.alpha", "Alpha", cloneIndex = 1, iconPath = "/data/icons/alpha.png")
        saveClone("com.pin.beta", "Beta", sortOrder = 1)
        val activity = startMainScreen()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // Each pass drops one cell on shortcut, action 0, and confirms the prompt that names the
        // clone.
        for (position in 0..1) {
            dropOn(activity, position, 0)
            val dialog = ShadowDialog.getLatestDialog() as PromptDialog
            val name = if (position == 0) "Alpha" else "Beta"
            assertEquals(activity.getString(R.string.shortcut_message, name),
                dialog.findViewById<TextView>(R.id.message).text.toString())
            dialog.findViewById<View>(R.id.btn_positive).performClick()
            settle()
            runAnimations()
        }
        // The shortcut id is the package name followed by the clone index, here com.pin.alpha and
        // 1.
        assertEquals(listOf("com.pin.alpha1"), shortcuts.pinnedShortcuts.map { it.id })
        val intent: Intent = shortcuts.pinnedShortcuts[0].intent!!
        assertTrue(intent.getBooleanExtra("from_shortcut", false))
        assertEquals("com.pin.alpha", intent.getStringExtra("app_package_name"))
        assertEquals(1, intent.getIntExtra("app_user_id", -1))
    }

    @Test
    fun uninstallRemovesCloneUserThenPackageAndCancelKeepsIt() {
        // Alpha exists on the host, in the virtual environment and for virtual user 1, matching
        // its clones at index 0 and 1.
        installHostApp("com.drop.alpha", "Alpha")
        VirtualCore.get().installPackage("/data/app/com.drop.alpha/base.apk", 0)
        VirtualCore.get().installPackageAsUser(1, "com.drop.alpha")
        saveClone("com.drop.alpha", "Alpha")
        saveClone("com.drop.alpha", "Alpha 2", cloneIndex = 1, sortOrder = 1)
        saveClone("com.drop.beta", "Beta", sortOrder = 2)
        val activity = startMainScreen()

        // Drops Beta, cell 2, on uninstall and cancels; the popup and panel close and all three
        // rows stay.
        dropOn(activity, 2, 2)
        var popup = shadowOf(app).latestPopupWindow as DragPopupWindow
        popup.contentView.findViewById<View>(R.id.btn_cancel).performClick()
        runAnimations()
        assertFalse(popup.isShowing)
        assertFalse(panel.expanded)
        assertEquals(3, AppDao.loadAllItems().size)

        // Uninstalling the index-1 clone removes only that user's copy: the package stays for
        // index 0, the cell turns invisible, and a launcher broadcast asks for its shortcut to be
        // removed by name.
        dropOn(activity, 1, 2)
        popup = shadowOf(app).latestPopupWindow as DragPopupWindow
        assertEquals(View.VISIBLE, popup.deleteRoot.visibility)
        assertEquals(activity.getString(R.string.uninstall, "Alpha 2"), popup.deleteTips.text.toString())
        popup.contentView.findViewById<View>(R.id.btn_uninstall).performClick()
        runAnimations()
        // waitUntil keeps running the looper until the row count drops, since the uninstall
        // finishes over several steps.
        waitUntil { AppDao.countClones("com.drop.alpha") == 1 }
        assertFalse(popup.isShowing)
        assertEquals(View.INVISIBLE, grid(activity).getChildAt(1).visibility)
        assertFalse(VirtualCore.get().getLaunchIntent("com.drop.alpha", 1) != null)
        assertTrue(VirtualCore.get().isAppInstalled("com.drop.alpha"))
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == "com.android.launcher.action.UNINSTALL_SHORTCUT" &&
                it.getStringExtra("android.intent.extra.shortcut.NAME") == "Alpha 2"
        })

        // Removing the package's last clone removes the package from the virtual environment as
        // well.
        dropOn(activity, 0, 2)
        (shadowOf(app).latestPopupWindow as DragPopupWindow).contentView
            .findViewById<View>(R.id.btn_uninstall).performClick()
        runAnimations()
        waitUntil { AppDao.countClones("com.drop.alpha") == 0 }
        assertFalse(VirtualCore.get().isAppInstalled("com.drop.alpha"))
        assertEquals(listOf("Beta"), AppDao.loadAllItems().map { it.name })
    }

    @Test
    fun uninstallingTheOnlyCloneEmptiesThePager() {
        saveClone("com.last.alpha", "Alpha")
        val activity = startMainScreen()
        // With a single clone its page holds only a placeholder after uninstall, so showItem
        // clears the page and the pager is left with no pages.
        dropOn(activity, 0, 2)
        (shadowOf(app).latestPopupWindow as DragPopupWindow).contentView
            .findViewById<View>(R.id.btn_uninstall).performClick()
        runAnimations()
        waitUntil { AppDao.countClones("com.last.alpha") == 0 }
        assertEquals(0, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertFalse(panel.expanded)
    }
}
