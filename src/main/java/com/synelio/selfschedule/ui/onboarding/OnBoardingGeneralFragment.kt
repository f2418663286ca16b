/*
 * Renders one onboarding page from three resource ids that OnBoardingPagerAdapter passes in its
 * arguments under the keys "title", "text" and "icon".
 */
package com.synelio.selfschedule.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.synelio.selfschedule.R
import kotlinx.android.synthetic.main.fragment_onboarding.view.*

class OnBoardingGeneralFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
    }

    private fun loadContent() {
        val args = arguments
        // Without arguments the views keep whatever the layout defines.
        if (args != null) {
            // getInt returns 0 for a missing key, so each key must hold a real resource id for
            // these lookups to succeed.
            requireView().tvTitle.text = getString(args.getInt("title"))
            requireView().tvDescription.text = getString(args.getInt("text"))
            requireView().imageView.setImageResource(args.getInt("icon"))
        }
    }
}
