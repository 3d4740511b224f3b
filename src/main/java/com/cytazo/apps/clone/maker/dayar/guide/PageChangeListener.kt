/*
 * Registered on the guide pager, but all three callbacks have empty bodies, so page scrolls and
 * selections trigger nothing.
 */
package com.cytazo.apps.clone.maker.dayar.guide

import android.support.v4.view.ViewPager

class PageChangeListener : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

}
