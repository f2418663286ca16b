/*
 * Moves patient data between the remote API and the local database. Single-patient and status
 * queries read either PatientDao or RestClient.API_SERVICE. loadPatientsToDb fetches patient
 * status since a timestamp, keeps only patients that have a guid, saves them together with the
 * reply's timestamp, and reduces the outcome to a Resource<Unit>. loadPatientsFromDb exposes the
 * stored list as LiveData.
 */
package com.synelio.selfschedule.data.repositories

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientsMetadata
import com.synelio.selfschedule.data.models.remote.ResponsePatientsStatus
import com.synelio.selfschedule.data.sources.local.dao.PatientDao
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.Deferred

class PatientRepository
constructor (private val patientDao: PatientDao) {

    /** retrieve */
    fun getPatientsMetadataAsync(): Deferred<PatientsMetadata?> {
        return patientDao.getPatientsMetadataAsync()
    }

    fun getPatientDbByGuidAsync(patientGuid: String): Deferred<Patient?> {
        return patientDao.getPatientByGuidAsync(patientGuid)
    }

    fun getPatientServerByGuidAsync(loginToken: String, patientGuid: String): Deferred<Resource<Patient>> {
        return RestClient.API_SERVICE.getPatientByGuidAsync(loginToken, patientGuid)
    }

    fun getPatientsByStatusFromDbAsync(status: String): Deferred<List<Patient>> {
        return patientDao.getPatientsByStatusAsync(status)
    }


    /** delete */
    fun deletePatientsAsync(): Deferred<Unit?> {
        return patientDao.deleteAllDataAsync()
    }


    /** private methods */
    private fun savePatients(patients: List<Patient>?) {
        patients?.let {
            // Patients with a null guid are dropped before insert. For example, three patients
            // where one lacks a guid insert two. An all-invalid list still calls insertPatients
            // with an empty list.
            val validPatients: MutableList<Patient> = mutableListOf()

            patients.forEach {
                if (it.guid != null) {
                    validPatients.add(it)
                }
            }

            patientDao.insertPatients(validPatients)
        }
    }

    private fun saveTimestamp(timeStamp: Long) {
        val patientsMetadata = PatientsMetadata()
        patientsMetadata.lastPatientsUpdate = timeStamp
        patientDao.updatePatientsMetadata(patientsMetadata)
    }

    /** public methods */
    fun loadPatientsFromDb(): LiveData<List<Patient>> {
        return patientDao.loadPatientsLiveData()
    }

    // Maps the reply to a Resource<Unit>: Success after saving, Error wrapping the reply on Error,
    // and Error(null) for any other Resource state.
    suspend fun loadPatientsToDb(loginToken: String, timeStamp: Long): Resource<Unit> {
        val response: Resource<ResponsePatientsStatus> = RestClient.API_SERVICE
                .getPatientsStatusAsync(loginToken, timeStamp).await()

        when (response) {
            is Resource.Success -> {
                savePatients(response.data.patients)
                // Runs after the insert and stores the server's timestamp, even when patients is
                // null.
                saveTimestamp(response.data.timestamp)

                return Resource.Success(Unit)
            }

            is Resource.Error -> {
                return Resource.Error(response)
            }
            else -> {}
        }

        return Resource.Error(null)
    }

}
