/*
 * Holds the patient that a details screen shows. loadPatient posts a non-null patient and ignores
 * null, so the previous patient stays visible.
 */
package com.synelio.selfschedule.ui.mypatients.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.synelio.selfschedule.data.models.local.Patient

class PatientDetailsViewModel : ViewModel() {
    private val _patient = MutableLiveData<Patient>()
    val patient: LiveData<Patient> = _patient

    fun loadPatient(patient: Patient?) {
        if (patient == null) return
        _patient.postValue(patient)
    }
}
