/*
 * Supplies the three onboarding pages, each a new OnBoardingGeneralFragment whose title, text and
 * icon ids are chosen by position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible
 * page is resumed. isLastPage lets the activity switch its buttons.
 */
package com.synelio.selfschedule.ui.onboarding

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.synelio.selfschedule.R

class OnBoardingPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(
        fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

    override fun getItem(pos: Int): Fragment {
        val fragment = OnBoardingGeneralFragment()
        val bundle = Bundle()
        // A position outside 0..2 would leave the bundle empty; getCount of 3 keeps the pager
        // within these branches.
        when (pos) {
            0 -> {
                bundle.putInt("title", R.string.onboarding_page1_title)
                bundle.putInt("text", R.string.onboarding_page1_text)
                bundle.putInt("icon", R.drawable.ic_onboarding_icon_screen_1)
            }
            1 -> {
                bundle.putInt("title", R.string.onboarding_page2_title)
                bundle.putInt("text", R.string.onboarding_page2_text)
                bundle.putInt("icon", R.drawable.ic_onboarding_icon_screen_2)
            }
            2 -> {
                bundle.putInt("title", R.string.onboarding_page3_title)
                bundle.putInt("text", R.string.onboarding_page3_text)
                bundle.putInt("icon", R.drawable.ic_onboarding_icon_screen_3)
            }
        }
        fragment.arguments = bundle
        return fragment
    }

    fun isLastPage(pageNumber: Int): Boolean {
        // With count 3, isLastPage(2) is true, while isLastPage(0) and isLastPage(1) are false.
        return count - 1 == pageNumber
    }

    /* Fragment amount */
    override fun getCount(): Int {
        // This count sets the Skip target and the last-page check; a new page needs both a higher
        // count and a matching branch in getItem.
        return 3
    }
}
