/*
 * Theme selection step. It preselects the radio for the stored theme label, falling back to
 * System, and on Continue passes the chosen label to WizardViewModel.selectAppTheme before popping
 * back. The choice reaches the view model only when Continue is pressed, not when a radio changes.
 */
package com.synelio.selfschedule.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.ui.common.ViewModelFactory
import kotlinx.android.synthetic.main.fragment_wizard.*

class WizardFragment : Fragment() {

    private val viewModel by lazy {
        val dataBase = context?.let { DataBase.getInstance(it) }
        ViewModelProvider(this, ViewModelFactory(dataBase)).get(WizardViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when (viewModel.getCurrentAppTheme(requireContext())) {
            getString(R.string.label_light) -> rbLight.isChecked = true
            getString(R.string.label_dark) -> rbDark.isChecked = true
            else -> rbSystem.isChecked = true
        }

        btContinue.setOnClickListener {
            // Read at click time; any id other than light or dark, including none checked, maps to
            // the system label.
            val appTheme = when (rgTheme.checkedRadioButtonId) {
                R.id.rbLight -> R.string.label_light
                R.id.rbDark -> R.string.label_dark
                else -> R.string.label_system
            }
            viewModel.selectAppTheme(requireContext(), getString(appTheme))
            // Returns to the destination that opened this step.
            findNavController().popBackStack()
        }
    }
}
