/*
 * Reads and stores the app theme label through UserRepository, and maps a label to AppCompat's
 * default night mode. applyAppTheme compares the label with localized string resources, so the
 * stored value is the label text itself. A label that matches none of the three leaves the night
 * mode unchanged.
 */
package com.synelio.selfschedule.ui.settings.viewmodels

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase

class SettingsViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun getCurrentAppTheme(context: Context): String = userRepository.getCurrentAppTheme(context)

    fun setAppTheme(context: Context, appTheme: String) {
        // The label is saved first, so it persists even if applying the night mode recreates the
        // running activities.
        userRepository.saveCurrentAppTheme(context, appTheme)
        applyAppTheme(context, appTheme)
    }

    // Clears every stored user data, as ProfileInfoActivity's log out does
    fun logout(context: Context) {
        DataBase.getInstance(context).deleteDatabase()
    }

    companion object {
        // The night mode of a theme label, as SelfScheduleApp applies the saved one at start
        fun applyAppTheme(context: Context, appTheme: String) {
            when (appTheme) {
                context.getString(R.string.label_light) ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                context.getString(R.string.label_dark) ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                context.getString(R.string.label_system) ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
    }
}
