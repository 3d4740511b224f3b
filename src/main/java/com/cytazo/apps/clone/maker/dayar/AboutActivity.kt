/*
 * Shows the app's about screen with its version and an update check. onCreate fills the version
 * text from PackageVersions for the package of App.instance and wires the check-update view. When
 * UpdateHelper.isUpdateNeeded() is false, that view shows a toast; otherwise it opens a
 * PromptDialog whose positive button calls MarketOpener.openMarket. When
 * UpdateHelper.isForceUpdate() is true, the dialog's negative button is hidden. The action bar's
 * home button finishes the activity.
 */
package com.cytazo.apps.clone.maker.dayar

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.market.MarketOpener
import com.cytazo.apps.clone.maker.dayar.dialog.PromptDialog
import com.cytazo.apps.clone.maker.dayar.dialog.UpdateHelper
import com.cytazo.apps.clone.maker.dayar.util2.PackageVersions
import com.cytazo.apps.clone.maker.dayar.util.showToast

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        title = getString(R.string.about_us)
        // The !! throws if the theme supplies no action bar; the up arrow enabled here arrives in
        // onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val versionView = findViewById<TextView>(R.id.tv_version)
        val packageName = App.instance.packageName
        // For example, a version name of 1.2.0 is shown as V1.2.0.
        versionView.text = "V" + PackageVersions.getVersionName(packageName)
        findViewById<View>(R.id.check_update).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (UpdateHelper.isUpdateNeeded()) {
                    showUpdateDialog()
                } else {
                    showToast(getString(R.string.not_need_update))
                }
            }
        })
    }

    private fun showUpdateDialog() {
        val dialog = PromptDialog(this)
        dialog.showTitle(getString(R.string.update_title))
        dialog.showMessage(getString(R.string.update_message))
        dialog.setPositiveClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                MarketOpener.openMarket(this@AboutActivity)
            }
        })
        dialog.setNegativeClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        // Hiding the negative button leaves the market button as the only visible action, so a
        // forced update cannot be declined through the dialog's buttons.
        if (UpdateHelper.isForceUpdate()) {
            dialog.hideNegativeButton()
        }
        dialog.show()
        // This is set after show() and reads the flag a second time, so it matches the hidden
        // button only if isForceUpdate() returns the same value both times.
        dialog.setCancelable(!UpdateHelper.isForceUpdate())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // This returns to the previous screen rather than to a declared parent; returning
                // true marks the item handled, so super is not reached.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
