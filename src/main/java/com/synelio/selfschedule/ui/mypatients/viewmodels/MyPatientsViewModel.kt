/*
 * Groups the repository's patients into one category per current status, each with a count and its
 * patients, and exposes them as LiveData. getAllPatients flattens the latest categories back into
 * a single list.
 */
package com.synelio.selfschedule.ui.mypatients.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.data.repositories.PatientRepository

class MyPatientsViewModel(patientRepository: PatientRepository) : ViewModel() {

    private val _categories = MediatorLiveData<List<PatientCategory>>()
    val categories: LiveData<List<PatientCategory>> = _categories

    init {
        _categories.addSource(patientRepository.loadPatientsFromDb()) {
            // Grouping is by status name, and each category takes its status from its first
            // patient. Patients without a status share the null key and form one category whose
            // status is null. For example, statuses A, B, A give two categories with counts 2 and
            // 1.
            val result = it.groupBy { patient -> patient.currentStatus?.name }
                .map { (_, patients) ->
                    PatientCategory(
                        status = patients.getOrNull(0)?.currentStatus,
                        count = patients.size,
                        patients = patients
                    )
                }
            _categories.postValue(result)
        }
    }

    fun getAllPatients(): List<Patient> {
        // This reads the last posted value, so the result is an empty list until the first
        // category list arrives.
        val cats = _categories.value
        if (cats != null) {
            val patientList: MutableList<Patient> = mutableListOf()
            for (category in cats) {
                patientList.addAll(category.patients)
            }
            return patientList
        }
        return listOf<Patient>()

    }
}
