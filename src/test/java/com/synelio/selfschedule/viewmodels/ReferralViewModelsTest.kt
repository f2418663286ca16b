/*
 * Submits referrals through the summary and assessment-completed view models against a fresh
 * Backend and TestDatabase, then syncs patients from the backend into the local database to check
 * what was stored. setUp seeds a verified account and saves its login token locally; that same
 * token is used for direct API calls and for the sync. submitReferral books the first free in-home
 * slot for zip code 10001, which the Backend built here with its defaults offers slots for.
 */
package com.synelio.selfschedule.viewmodels

import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.referral.viewmodels.AssessmentCompletedViewModel
import com.synelio.selfschedule.ui.referral.viewmodels.SummaryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReferralViewModelsTest {
    private val backend = Backend()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: DataBase
    private lateinit var factory: ViewModelFactory
    private lateinit var token: String

    @Before
    fun setUp() {
        RestClient.baseUrl = backend.start()
        db = TestDatabase.open()
        factory = ViewModelFactory(db)
        // seedAccount returns a login token for an account that is already verified.
        token = backend.seedAccount("ann@example.com", "Secret123")
        // The token is saved in the database, where the view models look it up.
        runBlocking { UserRepository(db.userDao(), db.loginDataDao()).saveLoginToken(token) }
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    // The patient after a sync of the patients from the server
    private fun syncedPatient(): Patient = runBlocking {
        val patients = PatientRepository(db.patientDao())
        // A since timestamp of 0 asks for every patient changed after time 0, which means all of
        // them.
        patients.loadPatientsToDb(token, 0L)
        // single() requires exactly one patient with the scheduled status; each test submits one
        // in-home referral.
        patients.getPatientsByStatusFromDbAsync(Backend.ASSESSMENT_SCHEDULED).await().single()
    }

    // Submits a referral for the first free in-home slot and gives the referral's sfid
    private fun submitReferral(): String? {
        // The street and zip code match those passed to savePatientData, so the chosen slot is
        // still free when it is booked.
        val slots = runBlocking { RestClient.API_SERVICE.getTimeSlotsAsync(token, "1 Main St", "10001").await() }
        // first() throws if the backend offered no day or no slot, which fails the test.
        val slot = (slots as Resource.Success).data.getDaySlots().first().timeSlots.first()
        val result = factory.create(SummaryViewModel::class.java).savePatientData(
            context, "Bob", "Stone", "2125550100", "1 Main St, New York", "Apt 2", "10001", "1 Main St",
            "New York", "New York", "NY", slot.start, slot.end
        ).result()
        // The result is null when the response carries no referral.
        return (result as Resource.Success).data.referral?.sfid
    }

    @Test
    fun theSubmittedSummaryBecomesAScheduledPatient() {
        val sfid = submitReferral()

        val patient = syncedPatient()
        assertEquals(listOf("Bob", "Stone"), listOf(patient.firstName, patient.lastName))
        assertEquals("2125550100", patient.details.single { it.name == "Phone" }.value)
        // The address detail joins the address and the additional info with ", ", so "1 Main St,
        // New York" and "Apt 2" give "1 Main St, New York, Apt 2".
        assertEquals("1 Main St, New York, Apt 2", patient.details.single { it.name == "Address" }.value)
        // A fresh backend numbers referrals by patient count, so the first one is REF-00001.
        assertEquals("REF-00001", sfid)
    }

    @Test
    fun theAssessmentDetailsUpdateTheReferral() {
        val sfid = submitReferral()!!

        val result = factory.create(AssessmentCompletedViewModel::class.java)
            .updatePatientData(sfid, "1950-02-03", "1234", "Aspirin, Insulin", "Walks with a cane").result()

        val referral = (result as Resource.Success).data.referral
        assertEquals(listOf("1234", "Walks with a cane"), listOf(referral?.ssn, referral?.notes))
        val details = syncedPatient().details.associate { it.name to it.value }
        // The medications text is not a number, so it is kept as given.
        assertEquals("Aspirin, Insulin", details["Medications"])
        assertEquals("1950-02-03", details["Date of birth"])
    }
}
