/*
 * Checks the notifications list of the main activity against a Backend. setUp signs in, refers
 * Bob, loads the notifications once through NotificationRepository, then moves Bob's status twice
 * so that the backend holds two newer notifications. Each test opens MainActivity, taps the
 * notifications tab and waits for the rows before it checks their order, their unread markers or
 * where a tap leads. One test writes a notification straight into the local database to cover a
 * patient notification that names no patient.
 */
package com.synelio.selfschedule.ui.notifications

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.main.MainScreen.view
import com.synelio.selfschedule.ui.mypatients.Patients
import com.synelio.selfschedule.ui.mypatients.Patients.rows
import com.synelio.selfschedule.ui.mypatients.views.PatientsDetailsActivityArgs
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val backend = Backend()
    private lateinit var db: DataBase
    /**
     * Read in setUp from the status sync, so that a test can check which patient a notification
     * opens.
     */
    private lateinit var bobGuid: String

    // Bob's referral and a first sync of the notifications (the app marks that first batch read);
    // then two status changes by the pharmacy: two new notifications, the second one newer
    @Before
    fun setUp() {
        db = signIn(backend)
        Patients.referForCall(db, "Bob", "Lee")
        bobGuid = runBlocking {
            val token = UserRepository(db.userDao(), db.loginDataDao()).getLoginToken()
            NotificationRepository(db.notificationDao()).loadNotificationsToDb(token)
            (RestClient.API_SERVICE.getPatientsStatusAsync(token, 0).await() as Resource.Success).data.patients!!.single().guid
        }
        backend.moveStatus(bobGuid, "New Patient Status")
        // A 5 ms pause puts the two status changes at different times, so the second notification
        // is strictly newer and the expected order is fixed.
        Thread.sleep(5)
        backend.moveStatus(bobGuid, "Patients On Service")
    }

    @After
    fun tearDown() = backend.shutdown()

    private fun notifications(): MainActivity = open().get().also { main ->
        main.click(R.id.vNotifications)
        // Exactly the two notifications from the status moves are expected in the list.
        waitUntil { main.rows().size == 2 }
    }

    /**
     * Each call idles the looper and lays the list out again through Patients.rows, so it can be
     * polled inside waitUntil.
     */
    private fun MainActivity.rows(): List<View> = view<RecyclerView>(R.id.rvNotifications).rows()

    @Test
    fun showsTheNewestFirst() {
        val messages = notifications().rows().map { it.findViewById<TextView>(R.id.tvMessage).text.toString() }

        // The second move, Patients On Service, is expected first.
        assertEquals(listOf("Bob Lee: Patients On Service", "Bob Lee: New Patient Status"), messages)
    }

    @Test
    fun markAllReadClearsTheUnreadMarkers() {
        val main = notifications()
        // Both notifications from after the first load are expected to start unread.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), main.rows().map { it.findViewById<View>(R.id.ivUnreadNotification).visibility })

        main.click(R.id.tvMarkAllRead)
        waitUntil { main.rows().none { it.findViewById<View>(R.id.ivUnreadNotification).visibility == View.VISIBLE } }

        assertEquals(listOf(View.GONE, View.GONE), main.rows().map { it.findViewById<View>(R.id.ivUnreadNotification).visibility })
    }

    @Test
    fun aPatientNotificationOpensThatPatient() {
        // The first row is the newest, about Bob; tapping it is expected to start the details with
        // Bob as the only patient.
        notifications().rows().first().performClick()

        val patients = PatientsDetailsActivityArgs.fromBundle(nextStarted().extras!!).patients
        assertEquals(listOf(bobGuid), patients.map { it.guid })
    }

    @Test
    fun aPatientNotificationWithoutItsPatientSaysSo() {
        // A Patient-type notification that names no patient, written straight into the database so
        // that no backend sync is needed for it.
        db.notificationDao().insertNotification(listOf(Notification().apply {
            id = 1000; type = Notification.Type.Patient.name; message = "A patient"; timestamp = "2020-06-01T10:00:00.000Z"
        }))
        val main = open().get()
        main.click(R.id.vNotifications)
        // The inserted row joins the two synced ones.
        waitUntil { main.rows().size == 3 }

        main.rows().single { it.findViewById<TextView>(R.id.tvMessage).text.toString() == "A patient" }.performClick()

        val app = RuntimeEnvironment.getApplication()
        // Tapping it is expected to show the generic error toast instead of opening a patient.
        assertEquals(app.getString(R.string.info_something_went_wrong), ShadowToast.getTextOfLatestToast())
    }
}
