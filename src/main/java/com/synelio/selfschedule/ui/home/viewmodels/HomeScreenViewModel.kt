/*
 * Gives the home screen the user loaded from the database when the view model is created, and
 * whether the wizard was seen, which UserRepository reads using the given Context.
 */
package com.synelio.selfschedule.ui.home.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.repositories.UserRepository

class HomeScreenViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    fun getWasSeenWizard(context: Context): Boolean {
        return userRepository.getWasSeenWizard(context)
    }

    val user: LiveData<User?> = userRepository.loadUserFromDb()
}
