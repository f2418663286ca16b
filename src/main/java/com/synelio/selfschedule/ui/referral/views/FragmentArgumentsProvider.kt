/*
 * Supplies a fragment's arguments Bundle as a function value, throwing IllegalStateException when
 * the fragment has none.
 */
package com.synelio.selfschedule.ui.referral.views

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
