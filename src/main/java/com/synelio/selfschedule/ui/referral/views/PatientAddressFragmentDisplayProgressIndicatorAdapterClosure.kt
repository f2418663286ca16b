package com.synelio.selfschedule.ui.referral.views

import android.view.View
import androidx.viewpager.widget.PagerAdapter

class PatientAddressFragmentDisplayProgressIndicatorAdapterClosure : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return false
    }

    override fun getCount(): Int {
        return 7
    }
}
