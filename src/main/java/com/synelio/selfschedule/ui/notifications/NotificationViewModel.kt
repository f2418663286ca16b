/*
 * Exposes notifications as a Resource stream fed by the local database. Each database emission is
 * wrapped as Success. loadNotifications posts Loading, then starts a server refresh that takes the
 * last-update time from the metadata. It posts a result directly only when that refresh returns an
 * Error. Separate helpers mark all notifications read and fetch a patient by guid, trying the
 * database before the server.
 */
package com.synelio.selfschedule.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationViewModel(private val notificationRepository: NotificationRepository,
                            private val patientRepository: PatientRepository,
                            private val userRepository: UserRepository) : ViewModel() {

    /**
     * One mediator is shared, so every call to loadNotifications returns this same instance.
     */
    private val _notifications = MediatorLiveData<Resource<List<Notification>>>()

    init {
        // Registered once here, so each database change reaches observers as Success without
        // calling loadNotifications again.
        _notifications.addSource(notificationRepository.loadNotificationsFromDb()) {
            _notifications.postValue(Resource.Success(it))
        }
    }

    fun loadNotifications(): LiveData<Resource<List<Notification>>> {
        _notifications.postValue(Resource.Loading())

        viewModelScope.launch {
            val loginToken = userRepository.getLoginToken()
            val notificationsMetadata = notificationRepository.getNotificationsMetadataAsync().await()
            notificationRepository.loadNotificationsToDb(
                loginToken,
                notificationsMetadata?.lastNotificationsUpdate ?: 0L
            ).let {
                // Only an Error is posted from here. Other results are not forwarded by this
                // block.
                if (it is Resource.Error) {
                    _notifications.postValue(Resource.Error(it))
                }
            }
        }
        return _notifications
    }

    fun  readAllNotifications() {
        // Runs on the IO dispatcher, and the awaited result is dropped.
        viewModelScope.launch(Dispatchers.IO) {
            notificationRepository.readAllNotificationsAsync().await()
        }
    }

    /**
     * Emits Loading first. A patient found in the database is emitted as Success and ends the
     * block. Otherwise the server's Resource is emitted unchanged, whether it is Success or Error.
     */
    fun getPatientByGuid(patientGuid: String): LiveData<Resource<Patient>> = liveData {
        emit(Resource.Loading())
        patientRepository.getPatientDbByGuidAsync(patientGuid).await()?.let {
            return@liveData emit(Resource.Success(it))
        }
        patientRepository.getPatientServerByGuidAsync(
            userRepository.getLoginToken(),
            patientGuid
        ).await().also {
            emit(it)
        }
    }
}
