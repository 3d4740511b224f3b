/*
 * Shows a first-run guide as a two-page ViewPager. Both the close button and the last page's
 * button end the activity through finishWithResult, which clears the "is_new_user" preference and
 * returns RESULT_OK with a "notify_data_changed" extra to the caller. Back presses are swallowed,
 * so those two buttons are the only exits shown here.
 */
package com.cytazo.apps.clone.maker.dayar.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppCompatActivity() {

    private val socialAppPackages = arrayListOf("com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.snapchat.android", "com.facebook.orca", "com.tumblr")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        viewpager_guide.adapter = GuidePagerAdapter()
        btn_close.setOnClickListener {
            finishWithResult(false)
        }
        viewpager_guide.addOnPageChangeListener(PageChangeListener())
    }

    // The preference is written before finish(), so is_new_user is false even if the caller
    // ignores the result.
    fun finishWithResult(notifyDataChanged: Boolean) {
        PrefsHelper.putBoolean("is_new_user", false)
        val intent = Intent()
        intent.putExtra("notify_data_changed", notifyDataChanged)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    inner class GuidePagerAdapter : PagerAdapter() {
        private val inflater = LayoutInflater.from(this@GuideActivity)
        /**
         * instantiateItem returns the inflated view itself as the page key, so comparing by
         * equality is enough here.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int {
            return 2
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Position count - 1 (position 1 with two pages) gets the recommend layout with its
         * finishing button, and any other position gets the plain guide page.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any = when (position) {
            count - 1 -> {
                val contentView = inflater.inflate(R.layout.pager_item_guide_recommend, container, false)
                contentView.findViewById<View>(R.id.btn_positive).setOnClickListener { finishWithResult(false) }
                container.addView(contentView)
                contentView
            }
            else -> {
                val contentView = inflater.inflate(R.layout.pager_item_guide, container, false)
                container.addView(contentView)
                contentView
            }
        }

    }

    // Left empty, so the back key neither closes the guide nor sets a result.
    override fun onBackPressed() {

    }
}
