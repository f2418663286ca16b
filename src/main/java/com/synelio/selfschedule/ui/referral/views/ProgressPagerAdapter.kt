/*
 * Pager adapter that reports a fixed count of seven pages and returns false from isViewFromObject
 * for every view and object.
 */
package com.synelio.selfschedule.ui.referral.views

import android.view.View

import androidx.viewpager.widget.PagerAdapter

class ProgressPagerAdapter : PagerAdapter() {
    override fun getCount(): Int {
        return 7
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return false
    }

}
