/*
 * Tests incremental sync of patients and notifications from a local backend into the test
 * database. Each test refers patients through the API and loads them with a zero timestamp for a
 * full sync. It then reads the sync time stored in the repository's metadata, changes something on
 * the backend and syncs again from that time. The assertions show which records the second sync
 * touches and that the stored time moves forward.
 */
package com.synelio.selfschedule.network

import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val backend = Backend()
    private lateinit var db: DataBase
    private lateinit var token: String

    @Before
    fun setUp() {
        RestClient.baseUrl = backend.start()
        db = TestDatabase.open()
        token = backend.seedAccount("ann@example.com", "Secret123")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Posts a referral for a patient with this first name and fixed other details, and fails the
     * test unless the referral is accepted.
     */
    private suspend fun refer(firstName: String) {
        val result = RestClient.API_SERVICE.postPatientDataForCallAsync(
            token, firstName, "Lee", "2125550100", "1 Main St, New York", null, "10001", "1 Main St",
            "New York", "New York", "NY", "", "1234", "Aspirin", null,
        ).await()
        assertTrue(result is Resource.Success)
    }

    /**
     * Reads the local awaiting-scheduling patients; single throws unless exactly one of them has
     * this first name.
     */
    private suspend fun PatientRepository.byName(firstName: String): Patient =
        getPatientsByStatusFromDbAsync(Backend.AWAITING_SCHEDULING).await().single { it.firstName == firstName }

    @Test
    fun patientsSyncOnlyWhatChangedSinceTheTimestamp() = runBlocking {
        refer("Ann")
        refer("Bob")
        val repository = PatientRepository(db.patientDao())

        repository.loadPatientsToDb(token, 0L)
        val firstSync = repository.getPatientsMetadataAsync().await()!!.lastPatientsUpdate
        val ann = repository.byName("Ann")
        // A local edit to the second patient, who stays unchanged on the backend before the next
        // sync.
        db.patientDao().insertPatients(listOf(repository.byName("Bob").apply { lastName = "edited here" }))
        backend.moveStatus(ann.guid, "Patients On Service")
        // Syncing from the stored time brings the moved patient's new status and two-entry
        // history. The unchanged patient's local edit survives, so that patient was not rewritten.
        repository.loadPatientsToDb(token, firstSync)

        val annNow = repository.getPatientDbByGuidAsync(ann.guid).await()!!
        assertEquals("Patients On Service", annNow.currentStatus?.name)
        assertEquals(listOf(Backend.AWAITING_SCHEDULING, "Patients On Service"), annNow.history.map { it.statusName })
        assertEquals("edited here", repository.byName("Bob").lastName)
        assertTrue(repository.getPatientsMetadataAsync().await()!!.lastPatientsUpdate > firstSync)
    }

    @Test
    fun notificationsSyncOnlyTheNewOnesSinceTheTimestamp() = runBlocking {
        refer("Ann")
        val repository = NotificationRepository(db.notificationDao())
        val patients = PatientRepository(db.patientDao())
        patients.loadPatientsToDb(token, 0L)
        val guid = patients.byName("Ann").guid
        backend.moveStatus(guid, "Patients On Service")

        // The full sync returns every notification, here only the one from the first status move,
        // which comes back already marked seen.
        val all = repository.loadNotificationsToDb(token, 0L) as Resource.Success
        val firstSync = repository.getNotificationsMetadataAsync().await()!!.lastNotificationsUpdate
        backend.moveStatus(guid, "Patients Discharged", "Completed")
        // From the stored time, only the notification of the second move comes back, for the same
        // patient and unseen.
        val new = repository.loadNotificationsToDb(token, firstSync) as Resource.Success

        assertEquals(listOf(true), all.data.notifications!!.map { it.seen })
        val notification = new.data.notifications!!.single()
        assertEquals(guid, notification.patientGuid)
        assertEquals(false, notification.seen)
        assertTrue(repository.getNotificationsMetadataAsync().await()!!.lastNotificationsUpdate > firstSync)
    }
}
