/*
 * Reports the start of a referral to analytics for the stored user, looking the user up in a
 * background coroutine tied to the ViewModel's lifetime.
 */
package com.synelio.selfschedule.ui.referral.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.managers.AnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PatientNameViewModel(private val userRepository: UserRepository) : ViewModel() {

    /**
     * Does nothing without a context or a stored user; the lookup and tracking run on the IO
     * dispatcher and stop if the ViewModel is cleared.
     */
    fun trackStartReferral(context: Context?) {
        if (context != null){
            viewModelScope.launch(Dispatchers.IO) {
                val user = userRepository.getUserDataAsync().await()
                if (user != null){

                    AnalyticsManager.getInstance(context)
                        .trackStartReferral(user)
                }
            }

        }
    }

}
