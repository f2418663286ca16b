/*
 * Runs UI tests of the home screen under Robolectric with a signed-in user and a local backend.
 * Patients referred through the helpers reach the screen only by sync, so the tests wait for the
 * category list before reading it. The other tests click a row or a link and check the destination
 * reached or the intent started.
 */
package com.synelio.selfschedule.ui.home

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.at
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.main.MainScreen.text
import com.synelio.selfschedule.ui.main.MainScreen.view
import com.synelio.selfschedule.ui.mypatients.Patients
import com.synelio.selfschedule.ui.mypatients.Patients.names
import com.synelio.selfschedule.ui.mypatients.Patients.rows
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val backend = Backend()
    private lateinit var db: DataBase
    /**
     * Read on each use, so it gives the application Robolectric made for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        db = signIn(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    // The "not on service" categories (label to count) once the patients are synced
    private fun MainActivity.categories(): Map<String, String> {
        // Waits for the adapter to hold its two rows before the labels and counts are read.
        waitUntil { view<RecyclerView>(R.id.rvPatientsNotOnService).adapter?.itemCount == 2 }
        return view<RecyclerView>(R.id.rvPatientsNotOnService).rows().associate {
            it.findViewById<TextView>(R.id.tvLabel).text.toString() to it.findViewById<TextView>(R.id.tvValue).text.toString()
        }
    }

    @Test
    fun welcomesTheSignedInUserByName() {
        val main = open().get()

        // The greeting is the welcome-back string formatted with the signed-in user's first name.
        assertEquals(app.getString(R.string.placeholder_welcome_back, "Ann"), main.text(R.id.tvWelcomeBack))
    }

    @Test
    fun countsThePatientsSyncedFromTheBackendByCategory() {
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Cid", "Moe")
        Patients.referInHome(db, "Dee", "Fox")

        val main = open().get()
        // The two for-call referrals count under awaiting scheduling, and the in-home one counts
        // under assessment scheduled.
        val synced = mapOf(Backend.AWAITING_SCHEDULING to "2", Backend.ASSESSMENT_SCHEDULED to "1")
        // The counts come from a background sync, so the map is polled until it matches instead of
        // being read once.
        waitUntil { main.categories() == synced }

        assertEquals(synced, main.categories())
    }

    @Test
    fun aCategoryOpensItsStatusDetails() {
        Patients.referForCall(db, "Bob", "Lee")
        Patients.referForCall(db, "Dee", "Fox")
        val main = open().get()
        waitUntil { main.categories()[Backend.AWAITING_SCHEDULING] == "2" }

        // Clicking the awaiting-scheduling row opens the status details, with that status as the
        // toolbar title and its patients listed.
        main.view<RecyclerView>(R.id.rvPatientsNotOnService).rows()
            .first { it.findViewById<TextView>(R.id.tvLabel).text.toString() == Backend.AWAITING_SCHEDULING }.performClick()
        // Both the destination and the list are awaited, since the names arrive after the fragment
        // opens.
        waitUntil { main.at() == R.id.statusDetailsFragment && main.names().size == 2 }

        assertEquals(Backend.AWAITING_SCHEDULING, main.view<Toolbar>(R.id.toolbar).title)
        assertEquals(setOf("Bob Lee", "Dee Fox"), main.names().toSet())
    }

    @Test
    fun anEducationalVideoOpensInYouTube() {
        val main = open().get()

        main.view<RecyclerView>(R.id.rvEducationalVideos).rows().first().performClick()

        // The click starts another activity: a view intent for the vnd.youtube URI, built from the
        // video id in resources.
        val video = nextStarted()
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("vnd.youtube:" + app.getString(R.string.learn_more_youtube_english), video.dataString)
    }

    @Test
    fun referAPatientOpensTheFirstStepOfTheWizard() {
        val main = open().get()

        // The refer link opens the patient name step of the referral flow.
        main.click(R.id.tvReferPatient)

        assertEquals(R.id.patientNameFragment, main.at())
    }

    @Test
    fun aboutOpens() {
        val main = open().get()

        main.click(R.id.tvAbout)

        assertEquals(R.id.aboutFragment, main.at())
    }
}
