/*
 * Reads the stored app theme from UserRepository and, on a choice, saves it there, applies it
 * through SettingsViewModel's static applyAppTheme and then sets the wizard-seen flag, passing the
 * given Context straight to each call.
 */
package com.synelio.selfschedule.ui.wizard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.ui.settings.viewmodels.SettingsViewModel

class WizardViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun getCurrentAppTheme(context: Context): String = userRepository.getCurrentAppTheme(context)

    // Saves and applies the chosen theme; the wizard is not shown again
    fun selectAppTheme(context: Context, appTheme: String) {
        userRepository.saveCurrentAppTheme(context, appTheme)
        SettingsViewModel.applyAppTheme(context, appTheme)
        userRepository.setWizardWasSeen(context, true)
    }
}
