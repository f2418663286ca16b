/*
 * Drives the My patients area of the main activity under Robolectric against a Backend instance.
 * Each test signs in through signIn, refers patients with the Patients helpers and moves their
 * statuses on the backend, then opens MainActivity and reads what its lists show. The backend has
 * to be started and seeded before any screen opens, so setUp runs signIn first and tearDown shuts
 * the backend down after every test. Rows are read through Patients.rows, which idles the main
 * looper and lays a list out at a fixed size so that its children exist. Two tests skip the
 * backend: one binds a PatientAdapter directly, and one starts PatientsDetailsActivity from
 * arguments it builds itself.
 */
package com.synelio.selfschedule.ui.mypatients

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientSubStatus
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.tools.serverDateFormat
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.at
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.screen
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.main.MainScreen.type
import com.synelio.selfschedule.ui.main.MainScreen.view
import com.synelio.selfschedule.ui.mypatients.Patients.names
import com.synelio.selfschedule.ui.mypatients.Patients.rows
import com.synelio.selfschedule.ui.mypatients.adapters.PatientAdapter
import com.synelio.selfschedule.ui.mypatients.viewmodels.MyPatientsViewModel
import com.synelio.selfschedule.ui.mypatients.views.PatientsDetailsActivity
import com.synelio.selfschedule.ui.mypatients.views.PatientsDetailsActivityArgs
import com.synelio.selfschedule.ui.signin.Screens
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MyPatientsTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own Backend
     * and no patients carry over.
     */
    private val backend = Backend()
    /**
     * Set by setUp; guidOf and the Patients helpers read the stored login token through it, so it
     * must be assigned before either runs.
     */
    private lateinit var db: DataBase
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // signIn points RestClient at the started backend, seeds the account and stores its login
        // with the wizard marked as seen, so every test starts signed in.
        db = signIn(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Finds the backend's guid for a patient through the same status sync the app uses; first
     * throws when no patient has that first name, and the cast throws when the call did not
     * succeed.
     */
    private fun guidOf(firstName: String): String = runBlocking {
        val token = UserRepository(db.userDao(), db.loginDataDao()).getLoginToken()
        val synced = RestClient.API_SERVICE.getPatientsStatusAsync(token, 0).await() as Resource.Success
        synced.data.patients!!.first { it.firstName == firstName }.guid
    }

    // My patients once Home has synced the patients (in so many statuses)
    private fun myPatients(statuses: Int): MainActivity = open().get().also { main ->
        main.click(R.id.vMyPatients)
        // Home syncs patients asynchronously, so the list is read only once its adapter holds as
        // many status rows as the test expects.
        waitUntil { main.view<RecyclerView>(R.id.rvPatientStatus).adapter?.itemCount == statuses }
    }

    /**
     * A row without that id yields the text "null" through toString, so it never matches a real
     * label; first throws when no row matches.
     */
    private fun RecyclerView.rowWith(id: Int, text: String): View =
        rows().first { it.findViewById<TextView>(id)?.text.toString() == text }

    private fun MainActivity.search(text: String) {
        type(R.id.etSearch, text)
        // Advances the main looper 600 ms past the typing, so that work posted with a delay of up
        // to that long runs before results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    @Test
    fun showsTheStatusesWithTheirCountsAndTheReferralBars() {
        // Two call referrals stay awaiting scheduling; Dee is moved to New Patient Status and Eve
        // on to Patients On Service, which gives three statuses counted 2, 1 and 1.
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Cid", "Moe")
        // An in-home referral books the first free slot, so Dee starts with an assessment
        // scheduled before her status is moved.
        Patients.referInHome(db, "Dee", "Fox")
        backend.moveStatus(guidOf("Dee"), "New Patient Status")
        Patients.referInHome(db, "Eve", "Ray")
        backend.moveStatus(guidOf("Eve"), "New Patient Status")
        backend.moveStatus(guidOf("Eve"), "Patients On Service") // one assessment, completed once

        val main = myPatients(3)

        val statuses = main.view<RecyclerView>(R.id.rvPatientStatus).rows().associate {
            it.findViewById<TextView>(R.id.tvLabel).text.toString() to it.findViewById<TextView>(R.id.tvValue).text.toString()
        }
        assertEquals(mapOf(Backend.AWAITING_SCHEDULING to "2", "New Patient Status" to "1", "Patients On Service" to "1"), statuses)
        // Four referrals in all give the expected 4 submitted; the scheduled and completed bars
        // are expected at 2 each for the two in-home referrals.
        val bars = listOf(R.id.pbReferralsSubmitted, R.id.pbAssessmentsScheduled, R.id.pbAssessmentsCompleted)
            .map { main.view<RoundCornerProgressBar>(it).progress }
        assertEquals(listOf(4f, 2f, 2f), bars)
        assertEquals("4", main.view<TextView>(R.id.tvReferralsSubmittedValue).text.toString())
    }

    @Test
    fun theStatusDetailsFilterBySubStatus() {
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Cid", "Moe")
        backend.moveStatus(guidOf("Bob"), Backend.AWAITING_SCHEDULING, "Left voicemail")
        backend.moveStatus(guidOf("Cid"), Backend.AWAITING_SCHEDULING, "No answer")
        // Both patients share one status, so a single status row is expected.
        val main = myPatients(1)
        // The My patients fragment is kept so that its view model can still be checked after
        // navigating away from it.
        val myPatients = main.screen()
        main.view<RecyclerView>(R.id.rvPatientStatus).rowWith(R.id.tvLabel, Backend.AWAITING_SCHEDULING).performClick()
        // Waits for both the navigation and the two patients of that status, since the list fills
        // after the screen appears.
        waitUntil { main.at() == R.id.statusDetailsFragment && main.names().size == 2 }
        // My patients' view is gone, and its observer with it (else each return adds one)
        assertFalse(ViewModelProvider(myPatients)[MyPatientsViewModel::class.java].categories.hasObservers())

        main.click(R.id.ivFilter)
        // single throws unless the filter dialog is the only DialogFragment among the details
        // screen's child fragments.
        val filters = main.screen().childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        filters.requireView().findViewById<RecyclerView>(R.id.rvFilters).rowWith(R.id.tvText, "No answer").performClick()
        // Bob is on Left voicemail and Cid on No answer, so tapping the No answer row is expected
        // to leave only Bob listed.
        waitUntil { main.names().size == 1 }

        assertEquals(listOf("Bob Lee"), main.names())
    }

    @Test
    fun aRecycledPatientRowShowsNoTimeForAPatientWithoutOne() {
        val adapter = PatientAdapter()
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        // A standalone RecyclerView with the app theme inflates rows without any activity, so one
        // row view can be bound twice.
        val list = RecyclerView(context).also { it.layoutManager = LinearLayoutManager(context); it.adapter = adapter }
        fun patient(name: String, since: String) = Patient().apply {
            firstName = name
            currentSubStatus = PatientSubStatus().apply { createdAt = since }
        }
        fun time() = list.rows().single().findViewById<TextView>(R.id.tvTime).text.toString()

        // A creation time of now, in the server format, gives the first patient a time; replacing
        // the list then rebinds the single row for a patient whose creation time is empty, and its
        // time must be blank.
        adapter.setCurrentList(listOf(patient("Bob", serverDateFormat().format(Date()))))
        assertTrue(time().isNotEmpty())
        adapter.setCurrentList(listOf(patient("Cid", "")))
        assertEquals("", time())
    }

    @Test
    fun searchFindsPatientsByNameAndSaysWhenNobodyMatches() {
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Cid", "Moe")
        val main = myPatients(1)
        main.click(R.id.tvSearch)
        // click already lets the app work, so the destination can be checked without waiting.
        assertEquals(R.id.searchPatientFragment, main.at())

        // The lowercase query is expected to find "Bob Lee", so matching does not depend on case.
        main.search("bob")
        waitUntil { main.names().isNotEmpty() }
        assertEquals(listOf("Bob Lee"), main.names())

        main.search("Zed")
        // With nothing matching, the list empties and the not-found text becomes visible.
        waitUntil { main.names().isEmpty() }
        assertEquals(View.VISIBLE, main.view<TextView>(R.id.tvNotFound).visibility)
    }

    @Test
    fun aPatientOpensItsDetails() {
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Cid", "Moe")
        val main = myPatients(1)
        main.click(R.id.tvSearch)
        main.search("cid")
        waitUntil { main.names().isNotEmpty() }

        main.view<RecyclerView>(R.id.rvPatients).rowWith(R.id.tvName, "Cid Moe").performClick()

        // The row tap starts an activity; its intent, taken with nextStarted, is handed to
        // Screens.open, and the details are expected to hold just the tapped patient.
        val details = Screens.open<PatientsDetailsActivity>(nextStarted())
        val card = details.findViewById<RecyclerView>(R.id.rvPatients).rows().single()
        assertEquals("Cid Moe", card.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun theCallButtonAsksForThePhonePermissionAndDialsSupport() {
        val bob = Patient().apply { firstName = "Bob"; lastName = "Lee" }
        // One patient at index 0 packed into the details activity's navigation arguments, so
        // neither the backend nor sign-in data is involved.
        val args = PatientsDetailsActivityArgs.Builder(arrayOf(bob), 0).build().toBundle()
        val details = Robolectric.buildActivity(
            PatientsDetailsActivity::class.java, Intent(app, PatientsDetailsActivity::class.java).putExtras(args)
        ).setup().get()

        details.findViewById<RecyclerView>(R.id.rvPatients).rows().single().findViewById<View>(R.id.btCall).performClick()
        // The request is recorded by Robolectric's shadow, so the test waits until one shows up.
        waitUntil { shadowOf(details).lastRequestedPermission != null }
        val asked = shadowOf(details).lastRequestedPermission
        assertTrue(Manifest.permission.CALL_PHONE in asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The permission is granted in the shadow, then the result is passed back by hand with the
        // request's own code and permissions, in place of the system dialog.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val call = nextStarted()
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dialled number comes from the support string resource, not from the patient.
        assertEquals(Uri.parse("tel:" + app.getString(R.string.info_support_phone_number)), call.data)
    }
}
