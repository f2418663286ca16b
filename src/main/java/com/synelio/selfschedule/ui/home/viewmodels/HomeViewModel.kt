/*
 * Gives the home UI the stored user and the patient list from the local database. It also offers
 * loadPatients, which refreshes patients with the login token and reports progress as a Resource.
 */
package com.synelio.selfschedule.ui.home.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource

class HomeViewModel(
    private val patientRepository: PatientRepository,
    private val userRepository: UserRepository )
    : ViewModel() {


    val user: LiveData<User?> = userRepository.loadUserFromDb()

    private val _patients = MediatorLiveData<List<Patient>>()
    init {
        // Each list the database source emits is reposted to _patients. MediatorLiveData only
        // listens to this source while patients has an active observer.
        _patients.addSource(patientRepository.loadPatientsFromDb()) {
            _patients.postValue(it)
        }
    }

    val patients: LiveData<List<Patient>> = _patients

    fun loadPatients(): LiveData<Resource<Unit>> {
        return liveData {
            emit(Resource.Loading())
            val metadata = patientRepository.getPatientsMetadataAsync().await()
            // The marker falls back to 0 when the metadata or its lastPatientsUpdate is null, so
            // with no metadata loadPatientsToDb receives 0.
            emit(patientRepository.loadPatientsToDb(
                userRepository.getLoginToken(),
                metadata?.lastPatientsUpdate ?: 0
            ))
        }
    }


}
