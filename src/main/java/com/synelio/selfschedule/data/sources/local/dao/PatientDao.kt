/*
 * Persists patients and their metadata record in the default Realm, writing through the BaseDao
 * transaction helpers. Reads look patients up by guid, by status name or as a LiveData list of all
 * patients. Deletion clears patients and metadata in one transaction.
 */
package com.synelio.selfschedule.data.sources.local.dao

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientsMetadata
import io.realm.Realm
import kotlinx.coroutines.Deferred

class PatientDao: BaseDao() {
    fun insertPatients (patients: List<Patient>) {
        executeTransaction(Realm.Transaction {
            it.insertOrUpdate(patients)
        })
    }

    fun updatePatientsMetadata(metadata: PatientsMetadata) {
        executeTransaction(Realm.Transaction {
            it.copyToRealmOrUpdate(metadata)
        })
    }

    fun getPatientsMetadataAsync(): Deferred<PatientsMetadata?> {
        return findFirstAsync {
            Realm.getDefaultInstance().where(PatientsMetadata::class.java)
        }
    }

    fun getPatientByGuidAsync(patientGuid: String): Deferred<Patient?> {
        return findFirstAsync {
            // Uses an exact, case-sensitive match on the guid field.
            Realm.getDefaultInstance().where(Patient::class.java).equalTo("guid", patientGuid)
        }
    }

    fun getPatientsByStatusAsync(status: String): Deferred<List<Patient>> {
        return findAllAsync {
            // Filters through the currentStatus link: a patient matches when its linked status
            // object's name equals the given string, so patients without a linked status never
            // match.
            Realm.getDefaultInstance().where(Patient::class.java).equalTo("currentStatus.name", status)
        }
    }

    fun loadPatientsLiveData(): LiveData<List<Patient>> {
        val results =
            Realm.getDefaultInstance().where(Patient::class.java).findAllAsync()
        return toLiveList(results)
    }

    fun deleteAllDataAsync(): Deferred<Unit?> {
        return executeLazyTransactionAsync {
            Realm.Transaction {
                it.delete(Patient::class.java)
                it.delete(PatientsMetadata::class.java)
            }
        }
    }
}
