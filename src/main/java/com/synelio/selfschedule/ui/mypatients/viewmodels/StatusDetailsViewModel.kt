/*
 * Lists the patients of one status, narrowed by selectable sub-status filters and a name search.
 * initData must run first: it stores the status and builds one selected filter per distinct
 * sub-status name. Each change to the filters or the search calls updatePatientsList, which
 * reloads that status's patients, keeps the matches and posts them newest sub-status first.
 */
package com.synelio.selfschedule.ui.mypatients.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientFilter
import com.synelio.selfschedule.data.repositories.PatientRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StatusDetailsViewModel(private val patientRepository: PatientRepository) : ViewModel() {

    val currentFilters: LiveData<List<PatientFilter>> get() = _currentFilters
    val patients: LiveData<List<Patient>> get() = _patients

    fun initData(status: String) {
        // The filters source ignores changes while no status is stored, so the status is posted
        // before the filters are built.
        _currentStatus.postValue(status)
        viewModelScope.launch {
            // Sub-statuses without a name are dropped and duplicate names are merged, so
            // sub-statuses A1, A1 and none give one filter.
            _currentFilters.postValue(
                patientRepository.getPatientsByStatusFromDbAsync(status).await()
                    .map { it.currentSubStatus?.name }
                    .filterNotNull()
                    .distinct()
                    .map {
                        PatientFilter(
                            filter = it,
                            isSelected = true,
                            type = PatientFilter.Type.OTHER
                        )
                    }
            )
        }
    }

    fun setNewFilters(filters: List<PatientFilter>) {
        _currentFilters.postValue(filters)
    }

    fun updateSearch(newFilter: String) {
        _search.postValue(newFilter)
    }

    private fun updatePatientsList(
        currentStatus: String,
        currentFilters: List<PatientFilter>,
        search: String
    ) {
        // Only the latest search and filters may post their list
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            val patientList = patientRepository.getPatientsByStatusFromDbAsync(currentStatus).await()
            // If no filter is selected, no patient passes and an empty list is posted.
            val filters = currentFilters.filter { it.isSelected }
            // A patient is kept only if one of the selected filters matches its sub status
            val filteredPatients =
                patientList.filter { person ->
                    filters.any {
                        it.filter == person.currentSubStatus?.name
                    }
                }
                    .filter {
                        "${it.firstName} ${it.lastName}".contains(search, ignoreCase = true)
                    }
                    .sortedByDescending { it.currentSubStatus?.createdAt }
            // Patients without a sub-status creation time come last, because the sort treats null
            // as smallest.
            _patients.postValue(filteredPatients)
        }
    }

    /**
     * These fields are declared before init, so they are set when init registers its sources.
     */
    private val _patients = MediatorLiveData<List<Patient>>()
    private val _currentFilters = MutableLiveData<List<PatientFilter>>()
    private val _currentStatus = MutableLiveData<String>()
    private val _search = MutableLiveData<String>()
    private var updateJob: Job? = null

    init {
        _patients.addSource(_currentFilters) { filters ->
            _currentStatus.value?.let { currentStatus ->
                val search = _search.value ?: ""
                updatePatientsList(currentStatus, filters, search)
            }
        }
        _patients.addSource(_search) { search ->
            _currentStatus.value?.let { currentStatus ->
                val filters = _currentFilters.value ?: listOf()
                updatePatientsList(currentStatus, filters, search)
            }
        }
    }
}
