/*
 * Answers whether the stored user has both names filled in, and saves the biometric-login choice
 * through UserRepository.
 */
package com.synelio.selfschedule.ui.verify_email.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.repositories.UserRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FingerprintViewModel (private val userRepository: UserRepository) : ViewModel() {
    fun isProfileCompleted(): Boolean {
        // Blocks the calling thread until the user data arrives; a null user or any blank name
        // yields false.
        return runBlocking {
            val user = userRepository.getUserDataAsync().await()
            user?.firstName?.isNotBlank() == true && user?.lastName?.isNotBlank() == true
        }
    }

    fun setAuthByBiometrics(enabled: Boolean) {
        viewModelScope.launch {
            userRepository.updateAuthByBiometrics(enabled)
        }
    }
}
