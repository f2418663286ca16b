/*
 * Runs UI tests of the main activity under Robolectric with a local backend. They cover the bottom
 * navigation, the theme wizard on first launch, push messages and back handling. Each test signs
 * in through signIn, then launches the activity with open, whose controller gives the activity.
 * tearDown calls closeAll before stopping the backend.
 */
package com.synelio.selfschedule.ui.main

import android.app.Application
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.firebase.FirebaseMessagingService
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.at
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.closeAll
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.referral.views.AssessmentCompletedFragment
import com.synelio.selfschedule.ui.referral.views.AssessmentCompletedFragmentArgs
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = Backend()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        closeAll()
        backend.shutdown()
    }

    /**
     * The bar counts as shown only when visible, so gone and invisible both count as hidden.
     */
    private fun MainActivity.barShown() = findViewById<View>(R.id.bottomNavigation).visibility == View.VISIBLE

    @Test
    fun theBottomNavigationReachesEachTabAndHidesOnTheInnerScreens() {
        signIn(backend)
        val main = open().get()
        assertEquals(R.id.homeFragment, main.at())

        // Pairs each tab with the screen it should reach; home comes last, so the loop ends where
        // it started.
        val tabs = listOf(
            R.id.vMyPatients to R.id.myPatientsFragment, R.id.vNotifications to R.id.notificationsFragment,
            R.id.vSettings to R.id.settingsFragment, R.id.vHome to R.id.homeFragment,
        )
        for ((tab, screen) in tabs) {
            main.click(tab)
            assertEquals(screen, main.at())
            assertTrue(main.barShown())
        }
        // The referral flow is an inner screen, so the bar hides there; back returns to home, and
        // the bar shows again.
        main.click(R.id.vReferPatient)
        assertEquals(R.id.patientNameFragment, main.at())
        assertFalse(main.barShown())
        main.onBackPressed()
        waitUntil { main.at() == R.id.homeFragment }
        assertTrue(main.barShown())
        main.click(R.id.vSettings)
        // The profile, opened from settings, is another inner screen without the bar.
        main.click(R.id.tvProfile)
        assertEquals(R.id.profileFragment, main.at())
        assertFalse(main.barShown())
    }

    @Test
    fun theThemeWizardOpensOnlyOnTheFirstVisit() {
        // Signing in with the wizard not yet seen makes the first launch land on the wizard.
        signIn(backend, wizardSeen = false)
        val first = open()
        assertEquals(R.id.wizardFragment, first.get().at())
        first.get().click(R.id.btContinue)
        assertEquals(R.id.homeFragment, first.get().at())

        // A second launch lands on home, so the wizard is not shown again.
        assertEquals(R.id.homeFragment, open().get().at())
    }

    @Test
    fun pushMessagesSyncThePatientsAndPostANotificationThatOpensTheNotifications() {
        val db: DataBase = signIn(backend)
        // The token stored at sign-in is used to post a referral straight to the backend,
        // bypassing the app.
        val token = runBlocking { UserRepository(db.userDao(), db.loginDataDao()).getLoginToken() }
        runBlocking {
            RestClient.API_SERVICE.postPatientDataForCallAsync(
                token, "Bob", "Lee", "2125550100", "1 Main St, New York", null, "10001", "1 Main St",
                "New York", "New York", "NY", "", "1234", "Aspirin", null,
            ).await()
        }
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        val patients = PatientRepository(db.patientDao())

        // A data message with the patientsUpdate topic makes the service sync patients into the
        // database, which is polled until the referred patient shows up.
        service.onMessageReceived(RemoteMessage(mapOf("topic" to "patientsUpdate")))
        waitUntil { runBlocking { patients.getPatientsByStatusFromDbAsync(Backend.AWAITING_SCHEDULING).await() }.isNotEmpty() }
        val bob = runBlocking { patients.getPatientsByStatusFromDbAsync(Backend.AWAITING_SCHEDULING).await() }.single()
        assertEquals("Bob", bob.firstName)

        val controller = open()
        val main = controller.get()
        backend.moveStatus(bob.guid, "Patients On Service")
        // A message with a notification payload is posted as a system notification with the same
        // body text. It also raises the unread marker on the open activity to one.
        service.onMessageReceived(
            RemoteMessage(emptyMap(), RemoteMessage.Notification("Patient status update", "Bob Lee: Patients On Service"))
        )
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Bob Lee: Patients On Service", shadowOf(posted).contentText)
        val marker = main.findViewById<TextView>(R.id.tvNotificationMarker)
        waitUntil { marker.visibility == View.VISIBLE }
        assertEquals("1", marker.text.toString())

        // Sending the notification's intent starts an activity; handing that intent to the running
        // activity as a new intent must take it to the notifications screen.
        posted.contentIntent.send()
        controller.newIntent(nextStarted())
        waitUntil { main.at() == R.id.notificationsFragment }
    }

    @Test
    fun backAsksForASecondPressAndDoesNothingOnTheAssessmentCompletedScreen() {
        signIn(backend)
        val home = open().get()
        // The first back press only shows a toast asking for a second press, and the second press
        // finishes the activity.
        home.onBackPressed()
        assertEquals(app.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)

        val main = open().get()
        // The completed screen is opened directly with confirmation arguments, and two back
        // presses leave it in place with the activity still running.
        val args = AssessmentCompletedFragmentArgs.Builder(AssessmentCompletedFragment.InitializeFor.CONFIRMATION).build()
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.assessmentCompletedFragment, args.toBundle())
        waitUntil { true }
        repeat(2) { main.onBackPressed() }
        waitUntil { true }
        assertEquals(R.id.assessmentCompletedFragment, main.at())
        assertFalse(main.isFinishing)
    }
}
