/*
 * Covers the drawer and the features it reaches: a clear button that kills running clones except
 * white-listed ones, a switch that hides it, the white-list editor, feedback by mail, the rating
 * and update prompts with their time and count rules, the first-run guide with the action-guide
 * popup, and event and crash reporting. Screens share state through PrefsHelper keys (white_list,
 * is_new_user, showed_grade, first_open_time, app_click_count, LAST_UPDATE_SHOW_TIME). Tests
 * therefore set those keys before starting an activity and read them back afterwards. Activities
 * run on Robolectric controllers, and timed work such as animations happens only while the main
 * looper is idled.
 */
package com.cytazo.apps.clone.maker.dayar

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.dialog.GradeDialog
import com.cytazo.apps.clone.maker.dayar.dialog.PromptDialog
import com.cytazo.apps.clone.maker.dayar.dialog.RatePromptHelper
import com.cytazo.apps.clone.maker.dayar.dialog.UpdateHelper
import com.cytazo.apps.clone.maker.dayar.events.EventLogger
import com.cytazo.apps.clone.maker.dayar.guide.GuideActivity
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Clear, the drawer's items, rating, update, the guide and the reports. */
class DrawerJobsTest : AppTestBase() {

    /**
     * Five seconds of looper time lets pending animations play out.
     */
    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Starts two clones in the engine, as opening them would. */
    private fun runClones(vararg packages: String) {
        // Each package is installed on the host, then in the engine as user 0, then launched as
        // user 0.
        for (pkg in packages) {
            installHostApp(pkg, pkg)
            VirtualCore.get().installPackage("/data/app/$pkg/base.apk", 0)
            VActivityManager.get().startActivity(VirtualCore.get().getLaunchIntent(pkg, 0)!!, 0)
        }
        settle()
    }

    /**
     * With is_new_user false, the main screen starts no guide, and the rating test can expect no
     * dialog at start.
     */
    private fun notNewUser() = PrefsHelper.putBoolean("is_new_user", false)

    @Test
    fun clearKillsClonesButWhiteListedThenCloses() {
        runClones("com.clear.alpha", "com.clear.beta")
        PrefsHelper.saveBooleans("white_list", hashMapOf("com.clear.alpha" to true))
        val main = startMainScreen()
        main.findViewById<View>(R.id.btn_clear).performClick()
        val intent = startedActivity(main, ClearActivity::class.java)
        val controller = Robolectric.buildActivity(ClearActivity::class.java, intent).setup()
        // The test delivers window focus itself before waiting for the kill.
        controller.windowFocusChanged(true)
        waitUntil { !VActivityManager.get().isAppRunning("com.clear.beta", 0) }
        assertTrue(VActivityManager.get().isAppRunning("com.clear.alpha", 0))
        runAnimations()
        // Once the animations end, the clear screen shows its tips and finishes.
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.tv_clear_tips).visibility)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun clearSwitchHidesButtonAndIsKept() {
        var main = startMainScreen()
        // The drawer switch makes the clear button INVISIBLE rather than GONE. Its state is
        // stored, so a fresh main screen keeps the button hidden.
        main.findViewById<View>(R.id.menu_clear_switch).performClick()
        assertFalse(main.findViewById<SwitchCompat>(R.id.switch_clear).isChecked)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.btn_clear).visibility)
        main = startMainScreen()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.btn_clear).visibility)
        main.findViewById<View>(R.id.menu_clear_switch).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_clear).visibility)
    }

    @Test
    fun whiteListSavesCheckedPackagesOnBackAndUp() {
        // Three clones are saved but only two packages, and the list below has one row per
        // package: 2 rows.
        saveClone("com.white.alpha", "Alpha", iconPath = "/data/icons/alpha.png")
        saveClone("com.white.alpha", "Alpha", cloneIndex = 1, iconPath = "/data/icons/alpha.png")
        saveClone("com.white.beta", "Beta")
        runClones("com.white.alpha", "com.white.beta")
        var controller = Robolectric.buildActivity(ClearWhiteListActivity::class.java).setup()
        var list = controller.get().findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkbox).performClick()
        // Back saves the checked packages as the white list, which the engine then spares on
        // killAllApps.
        controller.get().onBackPressed()
        assertEquals(setOf("com.white.alpha"), PrefsHelper.getAll("white_list").keys)
        VActivityManager.get().killAllApps()
        assertTrue(VActivityManager.get().isAppRunning("com.white.alpha", 0))
        assertFalse(VActivityManager.get().isAppRunning("com.white.beta", 0))

        controller = Robolectric.buildActivity(ClearWhiteListActivity::class.java).setup()
        list = controller.get().findViewById(R.id.recycleView)
        val box = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkbox)
        // Reopening the list shows the saved check.
        assertTrue(box.isChecked)
        box.performClick()
        // Up, like back, saves the list; after unchecking, the saved list is empty.
        controller.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(controller.get().isFinishing)
        assertTrue(PrefsHelper.getAll("white_list").isEmpty())
    }

    @Test
    fun feedbackNeedsTenCharactersAndAMailApp() {
        // With checkActivities on, starting an intent that no activity handles fails as it would
        // on a device, so the no-mail case can be seen.
        shadowOf(app).checkActivities(true)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val feedback = controller.get()
        // "too short" has 9 characters, one under the minimum of ten.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("too short")
        feedback.findViewById<View>(R.id.send).performClick()
        assertEquals(feedback.getString(R.string.less_10_word), ShadowToast.getTextOfLatestToast())

        // This text passes the length check, but no app handles mailto yet, so the no_email toast
        // shows.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("The grid is great")
        feedback.findViewById<EditText>(R.id.et_contact).setText("me@example.org")
        feedback.findViewById<View>(R.id.send).performClick()
        assertEquals(feedback.getString(R.string.no_email), ShadowToast.getTextOfLatestToast())

        val mail = ComponentName("com.mail", "com.mail.Compose")
        // Registering an activity for SENDTO with the mailto scheme gives the send intent a
        // target.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        feedback.findViewById<View>(R.id.send).performClick()
        val sent = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        // The mail body carries both the feedback text and the contact field.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("The grid is great"))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("me@example.org"))
        // After the mail app has been started, the next pause and resume finish the feedback
        // screen.
        controller.pause().resume()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun rateFromMenuOpensStorePageAndRuleShowsItOnce() {
        notNewUser()
        val main = startMainScreen()
        assertNull(ShadowDialog.getLatestDialog())
        main.findViewById<View>(R.id.menu_praise).performClick()
        // The praise item opens GradeDialog, and its positive button opens the app's store page
        // through a market URI built from the package name.
        val dialog = ShadowDialog.getLatestDialog() as GradeDialog
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)

        // The rating rule needs three days since first open, five clicks and showed_grade still
        // false.
        PrefsHelper.putBoolean("showed_grade", false)
        PrefsHelper.putLong("first_open_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        PrefsHelper.putInt("app_click_count", 5)
        val resumed = startMainScreen()
        assertTrue(ShadowDialog.getLatestDialog() is GradeDialog && ShadowDialog.getLatestDialog() !== dialog)
        val shown = ShadowDialog.getLatestDialog()
        // The prompt was marked shown, so another main screen shows no new dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        assertFalse(resumed.isFinishing)
    }

    @Test
    fun ratingRuleNeedsBothDaysAndClicks() {
        val day = TimeUnit.DAYS.toMillis(1)
        // Each triple is days, clicks and expected result: 3 days with 5 clicks passes, while 1
        // day or 4 clicks fails.
        for ((days, clicks, expected) in listOf(Triple(3L, 5, true), Triple(1L, 5, false), Triple(3L, 4, false))) {
            PrefsHelper.putLong("first_open_time", System.currentTimeMillis() - days * day)
            PrefsHelper.putInt("app_click_count", clicks)
            assertEquals(expected, RatePromptHelper.shouldShowRating())
        }
        PrefsHelper.putInt("app_click_count", 5)
        // Once marked shown, the rule stays false even with both thresholds met.
        RatePromptHelper.markRatingShown()
        assertFalse(RatePromptHelper.shouldShowRating())
    }

    @Test
    fun aboutShowsVersionAndChecksForUpdate() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.check_update).performClick()
        // The installed version is not behind, so the check only toasts not_need_update.
        assertEquals(about.getString(R.string.not_need_update), ShadowToast.getTextOfLatestToast())

        // Dropping the installed versionCode to -1 makes the check find an update.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = -1
        about.findViewById<View>(R.id.check_update).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals(about.getString(R.string.update_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        // The update prompt has a cancel button and can be cancelled.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        assertTrue(shadowOf(dialog).isCancelable)
    }

    @Test
    fun updatePromptOnResumeAtMostOnceADay() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = -1
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals(controller.get().getString(R.string.update_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        // Resuming again within the day reuses the same dialog and shows no new one.
        controller.pause().resume()
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        // A new user still gets the guide started alongside the update prompt.
        startedActivity(controller.get(), GuideActivity::class.java)

        // The update prompt needs more than a day since its last showing: 25 hours ago passes, 23
        // hours ago does not.
        PrefsHelper.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        assertTrue(UpdateHelper.shouldShowUpdate())
        PrefsHelper.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23))
        assertFalse(UpdateHelper.shouldShowUpdate())
    }

    @Test
    fun newUserGuideEndsWithResultThenActionGuideShowsOnce() {
        val main = startMainScreen()
        val intent = startedActivity(main, GuideActivity::class.java)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        // Back is ignored inside the guide.
        guide.onBackPressed()
        assertFalse(guide.isFinishing)
        val pager = guide.findViewById<ViewPager>(R.id.viewpager_guide)
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        settle()
        // The positive button on the last of the two pages finishes the guide with RESULT_OK and
        // clears is_new_user.
        pager.findViewById<View>(R.id.btn_positive).performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertFalse(PrefsHelper.getBoolean("is_new_user", true))

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(guide).resultIntent)
        // The action-guide popup appears one second after the main screen gets the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val popup = shadowOf(app).latestPopupWindow as GuidePopupWindow
        assertTrue(popup.isShowing)
        // Back closes the popup but not the main screen.
        main.onBackPressed()
        assertFalse(popup.isShowing)
        assertFalse(main.isFinishing)

        // A second result opens no new popup, so the action guide shows only once.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(guide).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(app).latestPopupWindow === popup)
    }

    @Test
    fun actionGuideShowsEachStepOnReleaseThenCloses() {
        val main = startMainScreen()
        val popup = GuidePopupWindow(main)
        popup.showAtLocation(main.findViewById<View>(R.id.viewpager), 0, 0, 0)
        settle()
        // Each ACTION_UP on the popup's root moves it one step: guide_2 shows, then guide_3, and
        // the third release dismisses it.
        val release = { popup.contentView.rootView.dispatchTouchEvent(MotionEvent.obtain(
            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0)) }
        release()
        assertEquals(View.VISIBLE, popup.contentView.findViewById<View>(R.id.guide_2).visibility)
        assertEquals(View.INVISIBLE, popup.contentView.findViewById<View>(R.id.guide_3).visibility)
        release()
        assertEquals(View.VISIBLE, popup.contentView.findViewById<View>(R.id.guide_3).visibility)
        assertTrue(popup.isShowing)
        release()
        assertFalse(popup.isShowing)
    }

    @Test
    fun eventsAndCrashesReachTheReportStandIns() {
        // logShow records a select_content event carrying the given name, seen in the
        // FirebaseAnalytics log tag.
        EventLogger.logShow("show_rename")
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("select_content") && it.msg.contains("show_rename") })
        val crash = IllegalStateException("engine crashed")
        // The crash handler passes the same throwable on to Crashlytics.logException, which logs
        // it under the Crashlytics tag.
        CrashReportHandler.handleUncaughtException(Thread.currentThread(), crash)
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.throwable === crash })
    }
}
