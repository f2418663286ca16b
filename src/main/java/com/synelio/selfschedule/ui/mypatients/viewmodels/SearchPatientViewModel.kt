/*
 * Filters the repository's patients by a name search and groups the matches by current status. Two
 * sources feed one mediator: a new filter re-filters the last loaded patients, and a new patient
 * list is re-filtered with the last filter. Both paths go through postPatients.
 */
package com.synelio.selfschedule.ui.mypatients.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.data.repositories.PatientRepository

import kotlinx.coroutines.launch

class SearchPatientViewModel(
    private val patientRepository: PatientRepository
) :
    ViewModel() {
    private val _patients: LiveData<List<Patient>> = patientRepository.loadPatientsFromDb()
    private val _filter = MutableLiveData<String>()
    private val _filteredPatients = MediatorLiveData<List<PatientCategory>>()
    val filteredPatients: LiveData<List<PatientCategory>> = _filteredPatients


    init {
        _filteredPatients.addSource(_filter) { filter ->
            viewModelScope.launch {
                // While patients have not loaded, the filter is dropped here; the patients source
                // applies it once they arrive.
                when (val patients = _patients.value) {
                    null -> {}
                    else -> {
                        postPatients(patients, filter)
                    }
                }
            }
        }
        _filteredPatients.addSource(_patients) { patients ->
            postPatients(patients, _filter.value)
        }
    }

    private fun postPatients(patients: List<Patient>, filter: String?) {
        val filteredPatient = patients.filter {
            // Matching runs against "first last", so "ann sm" finds Ann Smith. A null filter
            // matches nobody, so the list stays empty until updateFilter runs. An empty filter
            // matches everyone.
            filter != null && "${it.firstName} ${it.lastName}".contains(filter, ignoreCase = true)
        }
        val categories = filteredPatient.groupBy { patient -> patient.currentStatus?.name }
            .map { (_, statusPatients) ->
                PatientCategory(
                    status = statusPatients.getOrNull(0)?.currentStatus,
                    count = statusPatients.size,
                    patients = statusPatients
                )
            }
        _filteredPatients.postValue(categories)
    }

    fun updateFilter(newFilter: String) {
        _filter.postValue(newFilter)
    }
}
