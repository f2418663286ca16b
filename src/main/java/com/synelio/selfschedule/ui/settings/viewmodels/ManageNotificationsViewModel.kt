/*
 * Loads and saves the user's notification preferences through NotificationRepository with the
 * stored login token; each call returns LiveData that emits Loading and then the result.
 * savedPrefs holds the last copy the server confirmed, so isSamePrefs lets a screen tell whether
 * the user changed anything. Until a load or save succeeds, savedPrefs is null, and isSamePrefs is
 * false for any preferences.
 */
package com.synelio.selfschedule.ui.settings.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.remote.ResponseNotificationPreferences
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource

class ManageNotificationsViewModel(
    private val notificationRepository: NotificationRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    // The preferences as the server last gave or took them
    private var savedPrefs: NotificationPreferences? = null

    fun loadNotificationPrefs(): LiveData<Resource<NotificationPreferences>> = liveData {
        emit(Resource.Loading())
        val response = notificationRepository.getNotificationPrefsAsync(
            userRepository.getLoginToken()
        ).await()
        if (response is Resource.Success) {
            savedPrefs = response.data
        }
        emit(response)
    }

    fun isSamePrefs(prefs: NotificationPreferences): Boolean = savedPrefs == prefs

    fun saveNotificationPrefs(
        prefs: NotificationPreferences
    ): LiveData<Resource<ResponseNotificationPreferences>> = liveData {
        emit(Resource.Loading())
        val response = notificationRepository.saveNotificationPrefsAsync(
            userRepository.getLoginToken(),
            prefs
        ).await()
        // A Success whose body reports success as false leaves savedPrefs unchanged, so the edits
        // still count as unsaved.
        if (response is Resource.Success && response.data.success) {
            savedPrefs = prefs
        }
        emit(response)
    }
}
