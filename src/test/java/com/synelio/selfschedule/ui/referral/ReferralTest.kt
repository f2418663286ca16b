/*
 * Walks the referral wizard in MainActivity step by step, as a user would, against a Backend that
 * answers time slots and address suggestions. The private helpers each finish one step and wait
 * until the nav controller reaches the next destination, so they must be called in wizard order:
 * name, phone, address, decision, date and time, summary, submit. After submitting, syncedPatient
 * waits for Home to sync the new patient into the local database, and the tests check the details
 * stored with it. Further tests cover keyboard handling in landscape, a decision reached without a
 * slot type, editing a step from the summary, and validation errors.
 */
package com.synelio.selfschedule.ui.referral

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.tools.serverDateFormat
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.at
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.keyboardOpensAndCloses
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.screen
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.main.MainScreen.text
import com.synelio.selfschedule.ui.main.MainScreen.type
import com.synelio.selfschedule.ui.main.MainScreen.view
import com.synelio.selfschedule.ui.mypatients.Patients.rows
import com.synelio.selfschedule.ui.referral.views.TimeSlotsFragment
import com.synelio.selfschedule.ui.signin.Screens
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    private val backend = Backend()
    private lateinit var db: DataBase
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test starts signed in with the wizard marked seen, so tvReferPatient opens the
        // referral steps directly.
        db = signIn(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    // The steps of the wizard, as a user goes through them

    private fun startReferral(): MainActivity = open().get().also { it.click(R.id.tvReferPatient) }

    private fun MainActivity.next(screen: Int) {
        // The wait makes each helper return only once the next step is showing, so the next helper
        // finds its views.
        click(R.id.btNext)
        waitUntil { at() == screen }
    }

    private fun MainActivity.enterName(first: String, last: String) {
        // Both fields are filled before any press, so the second press finds the whole name and
        // leaves the step.
        type(R.id.etFirstName, first)
        type(R.id.etLastName, last)
        click(R.id.btNext) // the first press moves to the last name
        next(R.id.patientPhoneFragment)
    }

    private fun MainActivity.enterPhone(phone: String) {
        type(R.id.etPhoneNumber, phone)
        next(R.id.patientAddressFragment)
    }

    /** Types a part of the address, then picks the suggestion that starts with [pick]. */
    private fun MainActivity.chooseAddress(typed: String, pick: String) {
        type(R.id.actAddress, typed)
        // 600 ms of looper time lets delayed work from the typing run; the suggestions come from
        // the backend, so the test then waits until the adapter has any.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val field = view<AutoCompleteTextView>(R.id.actAddress)
        waitUntil { field.adapter.count > 0 }
        // first throws when no suggestion starts with pick.
        val suggestion = (0 until field.adapter.count).map { field.adapter.getItem(it).toString() }.first { it.startsWith(pick) }
        // The chosen suggestion is set as the field's text instead of being tapped in the
        // dropdown; Next then takes it.
        field.setText(suggestion)
        click(R.id.btNext)
    }

    /** Picks the first option of the decision, then the [slot]-th time slot of the first day. */
    private fun MainActivity.scheduleNow(slot: Int) {
        click(R.id.rlFirstOption)
        next(R.id.dateAndTimeFragment)
        screen().requireView().apply {
            // The date and time screen is measured and laid out at a fixed 1080 by 1920 so that
            // its TimeSlotsFragment children can be created; the resumed one is taken as the first
            // day.
            measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        waitUntil { screen().childFragmentManager.fragments.any { it is TimeSlotsFragment && it.isResumed } }
        val day = screen().childFragmentManager.fragments.first { it is TimeSlotsFragment && it.isResumed }
        // Indexing throws when the day shows fewer slots than slot plus one.
        day.requireView().findViewById<RecyclerView>(R.id.rvSlots).rows()[slot].performClick()
        next(R.id.summaryFragment)
    }

    /**
     * Summary rows as label to value; associate keeps the last value when a label repeats.
     */
    private fun MainActivity.summary(): Map<String, String> = view<RecyclerView>(R.id.rvSummary).rows().associate {
        it.findViewById<TextView>(R.id.tvLabel).text.toString() to it.findViewById<TextView>(R.id.tvValue).text.toString()
    }

    /**
     * With completed false it stops on the completion screen, so the test can fill optional fields
     * before pressing Done.
     */
    private fun MainActivity.submit(completed: Boolean = true) {
        next(R.id.assessmentCompletedFragment)
        if (completed) {
            click(R.id.btDone)
            waitUntil { at() == R.id.homeFragment }
        }
    }

    private fun freeSlots() = runBlocking {
        // Same location the address step picks, so these slots are expected in the order the date
        // screen lists them.
        val token = UserRepository(db.userDao(), db.loginDataDao()).getLoginToken()
        (RestClient.API_SERVICE.getTimeSlotsAsync(token, "350 5th Avenue", "10001").await() as Resource.Success).data.slots!!
    }

    /** The patient Home has synced into the database, in [status]. */
    private fun syncedPatient(status: String): Patient {
        val patients = PatientRepository(db.patientDao())
        // Home syncs in the background, so the local table is polled by status; single then fails
        // when more than one patient has that status.
        waitUntil { runBlocking { patients.getPatientsByStatusFromDbAsync(status).await() }.isNotEmpty() }
        return runBlocking { patients.getPatientsByStatusFromDbAsync(status).await() }.single()
    }

    /**
     * Patient details as name to value, the later entry winning on a repeated name.
     */
    private fun Patient.detailsByName() = details.associate { it.name to it.value }

    @Test
    fun refersAPatientForAnInHomeAssessment() {
        // Index 1 matches scheduleNow(slot = 1) below, so the summary is expected to show this
        // slot's daily interval.
        val slot = freeSlots()[1]
        val main = startReferral()
        main.enterName("Bob", "Lee")
        main.enterPhone("2125550100")
        main.chooseAddress("350 5th", "350 5th Avenue")
        waitUntil { main.at() == R.id.patientDecisionFragment }
        // A served address offers the in-home title as the first option.
        assertEquals(app.getString(R.string.label_schedule_an_in_home_assessment_now_title), main.text(R.id.tvTitleFirst))
        main.scheduleNow(slot = 1)
        assertEquals(slot.dailyInterval, main.summary()[app.getString(R.string.label_time_of_assessment)])

        main.submit(completed = false)
        // After an in-home booking the completion screen shows the optional fields.
        assertEquals(View.VISIBLE, main.view<View>(R.id.llMoreInfo).visibility)
        main.type(R.id.etDateOfBirth, "01/02/1950")
        main.type(R.id.etLastDigitsSSN, "1234")
        main.type(R.id.etMedications, "3")
        main.type(R.id.etNotes, "Uses a walker")
        main.click(R.id.btDone)
        waitUntil { main.at() == R.id.homeFragment }

        val bob = syncedPatient(Backend.ASSESSMENT_SCHEDULED)
        assertEquals("Bob Lee", "${bob.firstName} ${bob.lastName}")
        val details = bob.detailsByName()
        assertEquals(slot.start, details["Assessment"])
        // The birth date is typed as month/day/year and is expected stored in the server date
        // format, so the expected value converts the same text.
        assertEquals(serverDateFormat().format(SimpleDateFormat("MM/dd/yyyy", Locale.US).parse("01/02/1950")!!), details["Date of birth"])
        assertEquals("3", details["Medications"])
        assertEquals("Uses a walker", details["Notes"])
    }

    @Test
    fun anAddressNotServedInHomeOffersAPhoneAssessment() {
        val main = startReferral()
        main.enterName("Bob", "Lee")
        main.enterPhone("2125550100")
        // This address is one the backend does not serve in home, which brings up the alert
        // instead of the decision.
        main.chooseAddress("Infinite", "1 Infinite Loop")

        waitUntil { Screens.latestDialog() != null }
        val alert = Screens.latestDialog() as AlertDialog
        assertEquals(
            "In-home assessments are not available at this address; the pharmacy will call the patient.",
            Screens.dialogText(alert)
        )
        // Accepting the alert continues to the decision, now titled for a phone assessment.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.at() == R.id.patientDecisionFragment }
        assertEquals(app.getString(R.string.label_schedule_a_phone_assessment_now_title), main.text(R.id.tvTitleFirst))
        main.scheduleNow(slot = 0)
        main.submit()

        // A phone assessment booked now also leaves the patient in assessment scheduled.
        assertEquals("Bob", syncedPatient(Backend.ASSESSMENT_SCHEDULED).firstName)
    }

    @Test
    fun refersAPatientForExactCareToCall() {
        val main = startReferral()
        main.enterName("Bob", "Lee")
        main.enterPhone("2125550100")
        main.chooseAddress("350 5th", "350 5th Avenue")
        waitUntil { main.at() == R.id.patientDecisionFragment }
        // The second option skips the date step and asks for the optional details first.
        main.click(R.id.rlSecondOption)
        main.next(R.id.haveECPMoreInfoFragment)
        main.type(R.id.etDateOfBirth, "01/02/1950")
        main.type(R.id.etLastDigitsSSN, "1234")
        main.type(R.id.etMedications, "3")
        main.type(R.id.etNotes, "Call after 5 pm")
        main.next(R.id.summaryFragment)
        // The summary shows the birth date as it was typed.
        assertEquals("01/02/1950", main.summary()[app.getString(R.string.label_date_of_birth)])

        main.view<View>(R.id.btNext).performClick() // tapped twice: the second tap comes while the first is sending
        main.submit(completed = false)
        // The details were entered before the summary, so the completion screen hides them.
        assertEquals(View.GONE, main.view<View>(R.id.llMoreInfo).visibility)
        main.click(R.id.btDone)
        waitUntil { main.at() == R.id.homeFragment }

        // single fails if the double tap created two referrals, so this also checks that only one
        // was sent.
        val details = syncedPatient(Backend.AWAITING_SCHEDULING).detailsByName()
        assertEquals("3", details["Medications"])
        assertEquals("Call after 5 pm", details["Notes"])
    }

    /** The keyboard closes just before [step] leaves the screen; the step dots were to come back 100 ms later. */
    private fun MainActivity.afterTheKeyboardCloses(step: MainActivity.() -> Unit) {
        // The window grows and fits again, then the step runs, then 200 ms pass, so delayed work
        // from the keyboard closing runs after the screen has changed.
        keyboardOpensAndCloses()
        step()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    @Config(qualifiers = "land")
    fun stepsLeftJustAfterTheKeyboardClosesInLandscape() {
        val main = startReferral()
        // Cancelling leaves the wizard; tvReferPatient starts a new referral.
        main.afterTheKeyboardCloses { click(R.id.tvCancel) }
        main.click(R.id.tvReferPatient)
        main.enterName("Bob", "Lee")
        main.afterTheKeyboardCloses { enterPhone("2125550100") }
        // Back from the address step returns to the phone step, so Next must reach the address
        // step again.
        main.afterTheKeyboardCloses { click(R.id.ivBack) }
        main.next(R.id.patientAddressFragment)
        main.chooseAddress("350 5th", "350 5th Avenue")
        waitUntil { main.at() == R.id.patientDecisionFragment }
        main.click(R.id.rlSecondOption)
        main.next(R.id.haveECPMoreInfoFragment)
        main.afterTheKeyboardCloses { next(R.id.summaryFragment) }

        assertEquals("Bob Lee", main.summary()[app.getString(R.string.label_patient_name)])
    }

    @Test
    fun aDecisionWithoutASlotTypeGoesBackOneStep() {
        val main = startReferral()
        main.enterName("Bob", "Lee")
        main.enterPhone("2125550100")
        // Navigating from the address step to the decision with no address chosen leaves the slot
        // type unset; the app is expected to return to the address step.
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.action_patientAddressFragment_to_patientDecisionFragment)
        waitUntil { true }

        assertEquals(R.id.patientAddressFragment, main.at())
    }

    @Test
    fun editingAStepFromTheSummaryComesBackToIt() {
        val main = startReferral()
        main.enterName("Bob", "Lee")
        main.enterPhone("2125550100")
        main.chooseAddress("350 5th", "350 5th Avenue")
        waitUntil { main.at() == R.id.patientDecisionFragment }
        main.scheduleNow(slot = 0)
        val nameLabel = app.getString(R.string.label_patient_name)

        main.view<RecyclerView>(R.id.rvSummary).rows()
            .first { it.findViewById<TextView>(R.id.tvLabel).text.toString() == nameLabel }.performClick()
        waitUntil { main.at() == R.id.patientNameFragment }
        main.type(R.id.etFirstName, "Rob")
        // The first press moves on to the last name, which still holds its value, and the second
        // goes on to the next step, the summary.
        main.click(R.id.btNext)
        main.next(R.id.summaryFragment)

        assertEquals("Rob Lee", main.summary()[nameLabel])
    }

    @Test
    fun aBlankFirstNameAndAnInvalidPhoneAreRefused() {
        val main = startReferral()
        main.type(R.id.etLastName, "Lee")
        // Neither press leaves the name step while the first name is blank.
        repeat(2) { main.click(R.id.btNext) }
        assertEquals(R.id.patientNameFragment, main.at())
        assertEquals(
            app.getString(R.string.placeholder_value_should_not_be_black, app.getString(R.string.label_first_name)),
            main.view<TextInputLayout>(R.id.tilFirstName).error?.toString()
        )

        main.type(R.id.etFirstName, "Bob")
        main.next(R.id.patientPhoneFragment)
        // Five digits are refused as a phone number, so the step stays and shows the invalid-phone
        // error.
        main.type(R.id.etPhoneNumber, "12345")
        main.click(R.id.btNext)

        assertEquals(R.id.patientPhoneFragment, main.at())
        assertEquals(app.getString(R.string.info_invalid_phone), main.view<TextInputLayout>(R.id.tilPhoneNumber).error?.toString())
    }
}
