/*
 * Settings screen with links to the profile, email, password and notification screens, a radio
 * group that switches the app theme at once, and a logout button. loadContent checks the radio
 * that matches the stored theme label, falling back to System for any other label. Logout clears
 * the in-memory patient info, deletes local data and then starts LoginActivity in a fresh task.
 */
package com.synelio.selfschedule.ui.settings.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.settings.viewmodels.SettingsViewModel
import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : Fragment() {

    // Created on first use in loadContent, after the view exists.
    private val viewModel by lazy {
        val dataBase = context?.let { DataBase.getInstance(it) }
        ViewModelProvider(this, ViewModelFactory(dataBase)).get(SettingsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
        setControls()
    }

    private fun loadContent() {
        // Runs before setControls adds the change listener, so checking the stored theme here does
        // not save it again or reapply it.
        when (viewModel.getCurrentAppTheme(requireContext())) {
            getString(R.string.label_light) -> rbLight.isChecked = true
            getString(R.string.label_dark) -> rbDark.isChecked = true
            else -> rbSystem.isChecked = true
        }
    }

    private fun setControls() {
        tvProfile.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_profileFragment)
        }
        tvChangeEmail.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_changeEmailFragment)
        }
        tvChangePassword.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_changePasswordFragment)
        }
        tvManageNotifications.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_manageNotificationsFragment)
        }

        // Fires on each change of the checked radio; setAppTheme saves and applies the theme at
        // once.
        rgTheme.setOnCheckedChangeListener { _, checkedId ->
            val appTheme = when (checkedId) {
                R.id.rbLight -> R.string.label_light
                R.id.rbDark -> R.string.label_dark
                else -> R.string.label_system
            }
            viewModel.setAppTheme(requireContext(), getString(appTheme))
        }

        btLogout.setOnClickListener {
            GlobalAppHandler.getApplication(activity).patientInfo?.clearPatientData()
            viewModel.logout(requireContext())
            val intent = Intent(requireContext(), LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the whole task, so back cannot return to
            // signed-in screens.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            // The hosting activity is finished too.
            activity?.finish()
        }
    }
}
