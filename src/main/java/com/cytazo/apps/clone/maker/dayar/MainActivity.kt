/*
 * Hosts the main screen, which shows cloned apps as pages of draggable grids in a ViewPager with a
 * dot indicator, plus a side drawer menu, an add button and a clear button. onCreate either shows
 * a blocking dialog when CpuAbiChecker reports true, or builds the whole UI and wires AppGridStore
 * callbacks for renaming, shortcuts, opening, deleting and adding apps. Heavy work such as
 * installing, uninstalling and building shortcuts goes through ThreadUtils, and UI refreshes
 * happen afterwards. onResume chooses between the update prompt and the new-user guide plus rating
 * prompt, and the guide's result (request 1001) triggers a delayed one-time action guide popup.
 */
package com.cytazo.apps.clone.maker.dayar

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import com.crashlytics.android.Crashlytics
import com.cytazo.apps.clone.maker.dayar.adapter.AppGridAdapter
import com.cytazo.apps.clone.maker.dayar.adapter.AppItemHolder
import com.cytazo.apps.clone.maker.dayar.adapter.AppPagerAdapter
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo
import com.cytazo.apps.clone.maker.dayar.market.MarketOpener
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.dialog.AdManager
import com.cytazo.apps.clone.maker.dayar.dialog.GradeDialog
import com.cytazo.apps.clone.maker.dayar.dialog.PromptDialog
import com.cytazo.apps.clone.maker.dayar.dialog.RatePromptHelper
import com.cytazo.apps.clone.maker.dayar.dialog.RenameDialog
import com.cytazo.apps.clone.maker.dayar.dialog.SelectAppDialog
import com.cytazo.apps.clone.maker.dayar.dialog.UpdateHelper
import com.cytazo.apps.clone.maker.dayar.util2.CpuAbiChecker
import com.cytazo.apps.clone.maker.dayar.util2.ItemViewHelper
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import com.cytazo.apps.clone.maker.dayar.util2.ShortcutHelper
import com.cytazo.apps.clone.maker.dayar.util2.ThreadUtils
import com.cytazo.apps.clone.maker.dayar.util2.Throttler
import com.cytazo.apps.clone.maker.dayar.events.EventLogger
import com.cytazo.apps.clone.maker.dayar.guide.GuideActivity
import com.cytazo.apps.clone.maker.dayar.util.showToast
import com.cytazo.apps.clone.maker.dayar.view.grid.DragGridView
import com.cytazo.apps.clone.maker.dayar.view.indicator.DotIndicator
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Built on first use and then reused. The positive button opens the market and leaves the
    // dialog showing, while the negative button only dismisses it.
    val updateDialog by lazy {
        PromptDialog(this).apply {
            showTitle(getString(R.string.update_title))
            showMessage(getString(R.string.update_message))
            setPositiveClickListener(View.OnClickListener {
                MarketOpener.openMarket(this@MainActivity)
            })
            setNegativeClickListener(View.OnClickListener {
                dismiss()
            })
        }
    }

    val gradeDialog by lazy {
        GradeDialog(this)
    }

    private lateinit var pagerAdapter: AppPagerAdapter
    // Replaced with a new dialog on every add click. It is kept as a field so other code in the
    // activity can reach the most recent instance.
    var addAppDialog: SelectAppDialog? = null
    // Holds the action guide popup only while it is showing. It is cleared on dismiss so
    // onBackPressed can decide whether Back closes the popup or the activity.
    var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns true, no layout is inflated. None of the synthetic views or
        // pagerAdapter exist in that case, so nothing below may run.
        if (CpuAbiChecker.checkCpuAbi()) {
            showUnsupportedDialog()
        } else {
            setContentView(R.layout.activity_main)

            // Runs before the UI is wired. A shortcut launch forwards to AdsActivity and calls
            // finish(), but the rest of onCreate still executes.
            handleIntent(intent)

            slider_bar.setOnClickListener {
                drawerLayout.openDrawer(Gravity.START)
            }
            // Restores the immersive layout when the action panel completes and switches to full
            // screen when it is cancelled.
            ActionPanelController.instance.statusListener = object: ActionCallback {
                override fun onCompleted() {
                    SystemUiHelper.setImmersiveLayout(window)
                }

                override fun onCancelled() {
                    SystemUiHelper.setFullScreen(window)
                }

            }
            // 沉浸式状态栏
            SystemUiHelper.setTranslucentStatus(true, window)
            SystemUiHelper.setImmersiveLayout(window)
            ActionPanelController.instance.bindViews(viewpager, ll_action_view)
            AppGridStore.setEventListener(object: AppGridStore.AppEventListener {

                // The new name is only saved when it is non-empty; an empty entry shows a toast
                // and keeps the dialog open. After saving, the grid whose tag equals the page
                // index is looked up and its adapter refreshed.
                override fun onRename(appItem: AppItem, page: Int) {
                    val dialog = RenameDialog(this@MainActivity)
                    dialog.setPositiveClickListener(View.OnClickListener {
                        val name = dialog.editText.text.toString()
                        if (name.isEmpty()) {
                            showToast(getString(R.string.name_is_null))
                        } else {
                            appItem.name = name
                            AppGridStore.updateName(appItem.id, appItem.name!!)
                            val dragGridView = viewpager.findViewWithTag<DragGridView>(page)
                            val adapter = dragGridView.adapter as AppGridAdapter
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                    })
                    dialog.showTitle(getString(R.string.rename_title))
                    dialog.showIcon(appItem)
                    dialog.setNegativeClickListener(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }

                // On the positive button, the action panel is dismissed first and the shortcut is
                // built on a background thread. If iconPath is empty, nothing is created.
                override fun onShortcut(appItem: AppItem) {
                    val dialog = PromptDialog(this@MainActivity).apply {
                        showTitle(getString(R.string.shortcut_title))
                        showMessage(getString(R.string.shortcut_message, appItem.name))
                        showIcon(appItem)
                        setPositiveClickListener(View.OnClickListener {
                            dismiss()

                            ActionPanelController.instance.dismissActions()
                            ThreadUtils.execute {
                                if (!TextUtils.isEmpty(appItem.iconPath)) {
                                    // API 26 and above use pinned shortcuts. Older versions
                                    // install a shortcut from the bitmap captured in onItemClick,
                                    // so that bitmap must already be set.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ShortcutHelper.requestPinShortcut(this@MainActivity, appItem)
                                    } else {
                                        val intent = ShortcutHelper.createLaunchIntent(appItem)
                                        val title = appItem.name!!
                                        val bitmap = ActionPanelController.instance.bitmap
                                        ShortcutHelper.installShortcut(intent, title, bitmap!!)
                                    }
                                }
                            }
                        })
                        setNegativeClickListener(View.OnClickListener {
                            dismiss()
                        })
                    }
                    dialog.show()
                }

                // A tap opens the action panel and starts dragging the item, but only when the
                // panel is not already expanded. The icon is captured as a bitmap and kept on the
                // controller for a later legacy shortcut.
                override fun onItemClick(page: Int, parent: AdapterView<*>, itemView: View, position: Int) {
                    if (!ActionPanelController.instance.expanded) {
                        val gridView = parent as DragGridView
                        ActionPanelController.instance.expandActions(gridView)
                        gridView.startItemDrag(position, itemView)
                        val bitmap = ItemViewHelper.captureBitmap((itemView.tag as AppItemHolder).iconView)
                        ActionPanelController.instance.bitmap = bitmap
                    }
                }

                // A long press launches the app through AdsActivity, only for items that are real
                // apps. It also increments the click count that RatePromptHelper uses.
                override fun onItemLongClick(page: Int, parent: AdapterView<*>, itemView: View, position: Int) {
                    val holder = itemView.tag as AppItemHolder
                    val appInfo = holder.data
                    if (appInfo.isAppItem) {
                        RatePromptHelper.incrementClickCount()

                        EventLogger.logItemClick(appInfo.appItem)
                        val intent = Intent(this@MainActivity, AdsActivity::class.java)
                        intent.putExtra("package_name", appInfo.packageName)
                        intent.putExtra("user_id", appInfo.cloneIndex)
                        intent.putExtra("app_name", appInfo.name)
                        startActivity(intent)
                    }
                }
            })
            // onAppsChanged refreshes the pager and indicator. onAppChanged handles a removed
            // item.
            AppGridStore.setChangeListener(object : AppGridStore.AppChangeListener {
                override fun onAppsChanged() {
                    pagerAdapter.notifyDataSetChanged()
                    indicator.refresh()
                }

                override fun onAppChanged(appItem: AppItem, isPageChanged: Boolean) {
                    // Removes the shortcut, then uninstalls, then deletes the database row. When
                    // more than one clone of the package exists, only this clone's user is
                    // uninstalled. For example, with 2 clones the first is removed per user, and
                    // with 1 clone the whole package is uninstalled.
                    ThreadUtils.runOn(true, Runnable {
                        ShortcutHelper.removeShortcut(appItem.name!!)

                        if (AppDao.countClones(appItem.packageName) > 1) {
                            AppManager.uninstallForUser(appItem.packageName, appItem.cloneIndex)
                        } else {
                            AppManager.uninstallApp(appItem.packageName)
                        }

                        AppDao.deleteApp(appItem.id)
                    })

                    // If the removal changed the page count, the whole pager is refreshed.
                    // Otherwise only the grid on the current page is redrawn.
                    if (isPageChanged) {
                        pagerAdapter.notifyDataSetChanged()
                        indicator.refresh()
                    } else {
                        val dragGridView = viewpager.findViewWithTag<DragGridView>(viewpager.currentItem)
                        val dragGridViewAdapter = dragGridView.adapter as AppGridAdapter
                        dragGridViewAdapter.notifyDataSetChanged()
                    }
                }
            })
            // Assigned here, after the store listeners are registered. Those listeners read
            // pagerAdapter, so they must not fire before this line.
            pagerAdapter = AppPagerAdapter()

            viewpager.setPageTransformer(false, CardPageTransformer())
            viewpager.adapter = pagerAdapter

            // Forwards every pager event to the indicator so the dots track swipes.
            viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    indicator.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    indicator.onPageSelected(position)
                }
            })
            indicator.withAnimation(true).setIndicatorType(DotIndicator::class.java).setViewPager(viewpager)

            btn_add.setOnClickListener {
                Throttler.runThrottled {
                    EventLogger.logClick("show_shortcut")

                    addAppDialog = SelectAppDialog(this@MainActivity)
                    // This local copy pins the callback to the dialog created on this click, even
                    // if the field is later replaced.
                    val addAppDialog = addAppDialog!!
                    addAppDialog.setSelectListener(object : SelectAppDialog.SelectListener {
                        override fun onAppsSelected(models: List<LocalAppInfo>) {
                            addAppDialog.setWaiting(true)
                            val successApps = ArrayList<LocalAppInfo>()
                            // The installs run sequentially on a background thread. successApps is
                            // only handed to the UI thread after the loop ends, so it is never
                            // touched from two threads at once.
                            ThreadUtils.execute {
                                for (localAppInfo in models) {
                                    val result = AppManager.installApk(localAppInfo.apkPath)

                                    // A null result skips the app and logs it, so that app is
                                    // never added to the grid.
                                    if (result == null) {
                                        Crashlytics.log(Log.INFO, "cpx", localAppInfo.packageName + " install result is null")
                                        continue
                                    }

                                    // `or` evaluates both sides, so isInstalled is queried even
                                    // when the install succeeded. An app counts as added if the
                                    // install succeeded or the package is installed anyway. For
                                    // example, selecting 3 apps where one returns null adds at
                                    // most 2.
                                    if (result.isSuccess or AppManager.isInstalled(localAppInfo.packageName)) {
                                        EventLogger.logInstall(localAppInfo)
                                        successApps.add(localAppInfo)
                                    }

                                    Crashlytics.log(Log.INFO, "cpx", localAppInfo.packageName + " install result " + result.isSuccess)
                                }

                                this@MainActivity.runOnUiThread {
                                    addAppDialog.setWaiting(false)
                                    AppGridStore.addApps(successApps)

                                    // The dialog is dismissed only when the activity is still
                                    // alive, because the install may finish after the user has
                                    // left.
                                    if (!isDestroyed) {
                                        addAppDialog.dismiss()
                                    }
                                }
                            }
                        }
                    })
                    addAppDialog.show()
                }
            }
            // Opens the clear screen with a custom enter animation and no exit animation.
            btn_clear.setOnClickListener {
                EventLogger.logClick("show_clear")
                val intent = Intent(this@MainActivity,ClearActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.clear_translucent_enter, 0);
            }

            setupMenu()
            AdManager.initAds(this)
            AdManager.loadBanner(adView)


        }
    }

    // Lets a shortcut tap reach an already running instance through the same forwarding path used
    // in onCreate.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent:Intent?){
        if(intent != null){
            // Only intents marked as coming from a shortcut are handled; any other intent is
            // ignored. The extras are copied under the names AdsActivity reads, and this activity
            // finishes.
            if(intent.getBooleanExtra("from_shortcut",false)){
                // A missing user id falls back to 0.
                val userId = intent.getIntExtra("app_user_id",0)
                val appName = intent.getStringExtra("app_name")
                val rawName: String = intent.getStringExtra("app_raw_name")
                val packageName: String = intent.getStringExtra("app_package_name")
                EventLogger.logShortcut(rawName,packageName)
                val intent = Intent(this@MainActivity, AdsActivity::class.java)
                intent.putExtra("package_name", packageName)
                intent.putExtra("user_id", userId)
                intent.putExtra("app_name", appName)
                startActivity(intent)
                finish()

            }
        }
    }

    fun setupMenu(){
        // The clear button defaults to visible. INVISIBLE keeps its layout space when the button
        // is hidden.
        switch_clear.isChecked = PrefsHelper.getBoolean("switch_clear", true)
        if (switch_clear.isChecked) {
            btn_clear.visibility = View.VISIBLE
        } else {
            btn_clear.visibility = View.INVISIBLE
        }
        // Each menu entry either starts another activity, toggles the switch or forces the rating
        // dialog.
        menu_clear_white_list.setOnClickListener({
            val intent = Intent(this@MainActivity,ClearWhiteListActivity::class.java)

            startActivity(intent)
        })

        menu_feedback.setOnClickListener {
            val intent = Intent(this@MainActivity,FeedbackActivity::class.java)

            startActivity(intent)
        }
        menu_clear_switch.setOnClickListener({
            switch_clear.toggle()
        })

        menu_praise.setOnClickListener({
            showGradeDialog(true)
        })

        menu_about.setOnClickListener {
            val intent = Intent(this@MainActivity,AboutActivity::class.java)

            startActivity(intent)
        }
        // Registered after the initial isChecked is set, so restoring the saved state neither
        // fires this listener nor rewrites the preference.
        switch_clear.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                btn_clear.visibility = View.VISIBLE
            } else {
                btn_clear.visibility = View.INVISIBLE
            }
            PrefsHelper.putBoolean("switch_clear", isChecked)
        }

    }

    // A forced update hides the Cancel button and makes the dialog non-cancelable, so it cannot be
    // dismissed with Back.
    private fun showUpdateDialog() {
        if (UpdateHelper.isForceUpdate()) {
            updateDialog.hideNegativeButton()
        }
        updateDialog.setCancelable(!UpdateHelper.isForceUpdate())
        updateDialog.show()
    }

    // `or` evaluates shouldShowRating even when force is true. With force, the dialog is shown
    // regardless of the helper's result.
    private fun showGradeDialog(force: Boolean = false) {
        if (RatePromptHelper.shouldShowRating() or force) {
            gradeDialog.show()
        }
    }

    // Runs on each resume while is_new_user reads true, recording the first-open time and starting
    // the guide with request code 1001.
    fun showNewUserGuide(){
        val isNewUser = PrefsHelper.getBoolean("is_new_user", true)
        if(isNewUser){
            RatePromptHelper.recordFirstOpenTime()
            val intent = Intent(this@MainActivity,GuideActivity::class.java)
            startActivityForResult(intent,1001)
        }

    }

    override fun onResume() {
        super.onResume()
        // Both helper calls are evaluated because `and` does not short-circuit. The shown time is
        // recorded only when the update dialog is actually displayed, and in that case the guide
        // and rating prompts wait for a later resume.
        if(UpdateHelper.isUpdateNeeded() and UpdateHelper.shouldShowUpdate()){
            showUpdateDialog()
            UpdateHelper.recordUpdateShown()
        }else{
            showNewUserGuide()
            showGradeDialog()
        }


    }

    // Shown once. The preference is set only after the popup is displayed, so a failure here means
    // it will be tried again on a later call.
    fun showActionGuide(){
        //检查是否展示过
        if(!PrefsHelper.getBoolean("show_action_guide",false)){
            // The 500 ms delay lets the returning activity settle before the popup is anchored to
            // viewpager. Any exception is reported to Crashlytics rather than crashing.
            Handler().postDelayed({
                try {
                    popupWindow = GuidePopupWindow(this@MainActivity)
                    popupWindow!!.showAtLocation(viewpager, Gravity.CENTER, 0, 0)
                    popupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener {

                        popupWindow = null
                    })
                    PrefsHelper.putBoolean("show_action_guide",true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }, 500)
        }
    }

    // Back closes the guide popup first, and only finishes the activity when no popup is showing.
    override fun onBackPressed() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
            popupWindow = null
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a successful return from the guide started with request 1001. The guide
        // can ask for the pager to be refreshed through the notify_data_changed extra.
        if(resultCode == Activity.RESULT_OK && requestCode == 1001){
            showActionGuide()
            if(data!!.getBooleanExtra("notify_data_changed",false)){
                pagerAdapter.notifyDataSetChanged()
            }

        }
    }

    // Shown when the CPU check fails. Dismissing the dialog by any means finishes the activity, so
    // the user cannot continue past it.
    fun showUnsupportedDialog(){

        val dialog = AlertDialog.Builder(this@MainActivity)
                .setTitle(getString(R.string.no_support_title))
                .setMessage(getString(R.string.not_support_message))
                .setPositiveButton(getString(R.string.not_support_confirm)) { dialog, which ->
                    dialog.dismiss()
                }.show()
        dialog.setOnDismissListener({
            this@MainActivity.finish()
        })
        dialog.show()
    }
}
