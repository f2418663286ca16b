/*
 * Runs a paged onboarding walkthrough and then hands off to registration. onCreate calls
 * setupItems, which must call setupViewPager first. That step creates pagerAdapter and the
 * indicator tabs, and the tab-blocking code and page listener that run after it depend on both.
 * Indicator taps are consumed, so pages change only by swiping or with the Skip and Next buttons.
 * On the last page, Get Started replaces Skip, Next and the indicator.
 */
package com.synelio.selfschedule.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.registration.views.RegistrationActivity
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnBoardingActivity : BaseActivity() {

    private var pagerAdapter: OnBoardingPagerAdapter? = null

    private fun changeButtonsVisibility(isLast: Boolean) {
        // INVISIBLE rather than GONE keeps each view's layout space, so the buttons do not shift
        // when toggled.
        btSkip.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
        btNext.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
        tlIndicator.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
        btGetStarted.visibility = if (isLast) View.VISIBLE else View.INVISIBLE
    }

    private fun disableTabChildren() {
        // The indicator's first child is treated as the strip that holds one view per tab; each
        // tab's touch listener returns true, consuming the touch so tapping a dot does nothing.
        val tabStrip = tlIndicator.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).setOnTouchListener { v, event -> true }
        }
    }

    private fun setGetStartedBtnAction() {
        btGetStarted.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@OnBoardingActivity, RegistrationActivity::class.java))
                // finish removes onboarding from the back stack, so Back from registration does
                // not return here.
                finish()
            }
        })
    }

    private fun setNextBtnAction() {
        btNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Next is hidden on the last page, so this increment is only reachable from
                // earlier pages.
                vpOnBoarding.currentItem = vpOnBoarding.currentItem + 1
            }
        })
    }

    private fun setSkipBtnAction() {
        btSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Jumps to index count - 1 (2 with three pages), which fires onPageSelected and
                // shows Get Started.
                pagerAdapter?.let { vpOnBoarding.currentItem = it.count - 1 }
            }
        })
    }

    private fun setViewPagerPageChangedListener() {
        vpOnBoarding.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // no use;
            }

            override fun onPageSelected(position: Int) {
                // The non-null assertion relies on setupViewPager having set pagerAdapter before
                // this listener was added.
                changeButtonsVisibility(pagerAdapter!!.isLastPage(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no use;
            }
        })
    }

    private fun setupItems() {
        setupViewPager()
        disableTabChildren()
        setViewPagerPageChangedListener()
        setSkipBtnAction()
        setNextBtnAction()
        setGetStartedBtnAction()
    }

    private fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        pagerAdapter = OnBoardingPagerAdapter(fragmentManager)
        vpOnBoarding.adapter = pagerAdapter
        // Must run before disableTabChildren, because that method walks the tabs this call
        // creates.
        tlIndicator.setupWithViewPager(vpOnBoarding, true)
    }

    /*
     * Activity lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        setupItems()
    }
}
