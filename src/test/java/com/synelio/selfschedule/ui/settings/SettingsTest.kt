/*
 * Robolectric tests of the settings area. Each test signs in against a Backend, opens
 * MainActivity, goes to one settings entry and drives its views. It then checks the result in
 * three places: the toasts or dialogs shown, the local DataBase or Realm, and the server, read
 * back through RestClient.API_SERVICE. setUp and tearDown both call closeAll around each test.
 * tearDown also restores the default night mode, because AppCompatDelegate holds it as
 * process-wide static state that the theme test changes. Saves that finish later are awaited with
 * waitUntil, which idles the main looper between polls.
 */
package com.synelio.selfschedule.ui.settings

import android.app.Application
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Looper
import android.widget.RadioButton
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.textfield.TextInputLayout
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.models.local.NotificationsMetadata
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientsMetadata
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.main.MainScreen.EMAIL
import com.synelio.selfschedule.ui.main.MainScreen.PASSWORD
import com.synelio.selfschedule.ui.main.MainScreen.at
import com.synelio.selfschedule.ui.main.MainScreen.click
import com.synelio.selfschedule.ui.main.MainScreen.closeAll
import com.synelio.selfschedule.ui.main.MainScreen.keyboardOpensAndCloses
import com.synelio.selfschedule.ui.main.MainScreen.open
import com.synelio.selfschedule.ui.main.MainScreen.signIn
import com.synelio.selfschedule.ui.main.MainScreen.text
import com.synelio.selfschedule.ui.main.MainScreen.type
import com.synelio.selfschedule.ui.main.MainScreen.view
import com.synelio.selfschedule.ui.signin.Screens.dialogText
import com.synelio.selfschedule.ui.signin.Screens.latestDialog
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit builds a new SettingsTest for every test method, so each test gets its own Backend,
     * and tearDown shuts that one down.
     */
    private val backend = Backend()
    /**
     * Assigned in setUp; reading it before setUp has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: DataBase
    /**
     * A getter rather than a stored value, so every access reads the application Robolectric set
     * up for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        closeAll()
        // signIn returns the DataBase that token, storedUser, the DAOs and the repositories below
        // read from.
        db = signIn(backend)
    }

    @After
    fun tearDown() {
        closeAll()
        backend.shutdown()
        // The theme test leaves the mode at YES or NO, and AppCompatDelegate keeps it for the rest
        // of the process, so it must go back to following the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Opens MainActivity and taps the settings tab, then taps the given entry if one is passed;
     * with null it stays on the settings screen, which the theme and logout tests need.
     */
    private fun settings(item: Int? = null): MainActivity = open().get().also { main ->
        main.click(R.id.vSettings)
        item?.let { main.click(it) }
    }

    /**
     * This is the latest toast of the whole run, so if a click shows no toast, a check after it
     * reads the text left over from an earlier step.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * runBlocking makes the test thread wait for the repository call, which reads the token from
     * the stored login data.
     */
    private fun token() = runBlocking { UserRepository(db.userDao(), db.loginDataDao()).getLoginToken() }

    /**
     * Posts credentials straight to the API without the UI; the result is Resource.Success or
     * Resource.Error, which shows which password the server accepts now.
     */
    private fun login(password: String = PASSWORD) =
        runBlocking { RestClient.API_SERVICE.postLoginAsync(EMAIL, password).await() }

    /**
     * The cast and the !! make a failed login or a missing user fail the test with an exception
     * instead of returning null.
     */
    private fun serverUser(): User = (login() as Resource.Success).data.user!!

    /**
     * Nullable, since there may be no stored user row; checks use ?. on it.
     */
    private fun storedUser(): User? = runBlocking { db.userDao().getUserAsync().await() }

    private fun MainActivity.switch(id: Int) = view<Switch>(id)

    @Test
    fun profileChangesAreSavedOnTheServerAndInTheDatabase() {
        // The form fills in after it opens, so the test waits until the first-name field shows the
        // signed-in user's name before it edits anything.
        val main = settings(R.id.tvProfile)
        waitUntil { main.text(R.id.etFirstname) == "Ann" }

        // Saving an unchanged profile only shows info_same_profile. A six-digit phone is then
        // refused with info_invalid_phone, and the ten-digit one below is accepted.
        main.click(R.id.btSave)
        assertEquals(app.getString(R.string.info_same_profile), toast())
        main.type(R.id.etPhoneNumber, "212555")
        main.click(R.id.btSave)
        assertEquals(app.getString(R.string.info_invalid_phone), toast())

        main.type(R.id.etPhoneNumber, "2125550123")
        main.type(R.id.etCompany, "Acme")
        main.click(R.id.btSave)
        // Waits on the local row first; then the phone is checked locally and both fields are
        // checked on the server, so the save must have reached both.
        waitUntil { storedUser()?.company == "Acme" }
        assertEquals("2125550123", storedUser()?.phone)
        assertEquals(listOf("Acme", "2125550123"), serverUser().let { listOf(it.company, it.phone) })
        assertEquals(app.getString(R.string.info_profile_was_updated), dialogText(latestDialog()))

        // The keyboard closes as the user leaves; the save button was to come back 100 ms later
        main.keyboardOpensAndCloses()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Tapping the dialog's positive button goes back to settingsFragment.
        waitUntil { main.at() == R.id.settingsFragment }
        // 200 ms is more than the 100 ms delay, so work posted by the keyboard closing runs inside
        // this test and not after closeAll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun aNewEmailIsPendingAndShownItsMailCanBeResentAndTwoDifferentOnesAreRefused() {
        // When the repeated email does not match, the error goes on tilRepeatEmail rather than in
        // a toast.
        val main = settings(R.id.tvChangeEmail)
        main.type(R.id.etNewEmail, "ann.new@example.com")
        main.type(R.id.etRepeatEmail, "ann.other@example.com")
        main.click(R.id.btSave)
        assertEquals(app.getString(R.string.info_check_email_addresses), main.view<TextInputLayout>(R.id.tilRepeatEmail).error)

        main.type(R.id.etRepeatEmail, "ann.new@example.com")
        main.click(R.id.btSave)
        // The pending address is shown on screen and kept on the server as emailPending, not as
        // the user's email.
        waitUntil { main.text(R.id.tvNewEmail) == "ann.new@example.com" }
        assertEquals("ann.new@example.com", serverUser().emailPending)
        main.click(R.id.tvResendEmail)
        // Two mails, one from the change and one from the resend, both sent to the pending
        // address.
        waitUntil { backend.outbox.size == 2 }
        assertEquals(listOf("ann.new@example.com", "ann.new@example.com"), backend.outbox.map { it.to })
    }

    @Test
    fun thePasswordChangesOnlyWithTheRightCurrentOneAndAStrongNewOne() {
        // A weak new password is caught on the device: the error is on tilNewPassword, built from
        // placeholder_is_not_valid with label_this.
        val main = settings(R.id.tvChangePassword)
        main.type(R.id.etCurrentPassword, PASSWORD)
        main.type(R.id.etNewPassword, "weak")
        main.type(R.id.etRepeatPassword, "weak")
        main.click(R.id.btSave)
        assertEquals(
            app.getString(R.string.placeholder_is_not_valid, app.getString(R.string.label_this)),
            main.view<TextInputLayout>(R.id.tilNewPassword).error
        )

        // A wrong current password passes the local checks, so the dialog shows the server's own
        // message word for word.
        main.type(R.id.etCurrentPassword, "Wrong1234")
        main.type(R.id.etNewPassword, "Better123")
        main.type(R.id.etRepeatPassword, "Better123")
        main.click(R.id.btSave)
        waitUntil { latestDialog() != null }
        assertEquals("The current password is incorrect", dialogText(latestDialog()))
        // latestDialog returns only a dialog that is showing, so closing this one stops the next
        // waitUntil from matching it.
        latestDialog()!!.dismiss()

        main.type(R.id.etCurrentPassword, PASSWORD)
        main.type(R.id.etNewPassword, "Better123")
        main.type(R.id.etRepeatPassword, "Better123")
        main.click(R.id.btSave)
        waitUntil { dialogText(latestDialog()) == app.getString(R.string.reset_pass_alert_dialog_text) }
        // The new password now logs in, the old one is refused, and the stored login data holds
        // the new one.
        assertTrue(login("Better123") is Resource.Success)
        assertTrue(login(PASSWORD) is Resource.Error)
        assertEquals("Better123", runBlocking { db.loginDataDao().getAsync().await() }?.password)
    }

    @Test
    fun notificationPreferencesAreLoadedToggledAndSaved() {
        val main = settings(R.id.tvManageNotifications)
        // The milestone switch turning on marks the saved preferences as loaded; saving before any
        // change only shows the no-updates toast.
        waitUntil { main.switch(R.id.sMilestone).isChecked }
        // The eight status switches that sAllStatusChanges turns on or off together.
        val statuses = listOf(
            R.id.sCannotConnect, R.id.sDeclinedScheduling, R.id.sDeclinedAssessment, R.id.sDeclinedOnboarding,
            R.id.sAssessmentCompleted, R.id.sPreparingOrder, R.id.sOnboardingIssue, R.id.sFirstOrder,
        )
        main.click(R.id.btSave)
        assertEquals("You do not have any updates.", toast())

        // Turning the master switch off clears all eight and turning it on sets all eight. Turning
        // sFirstOrder off then clears the master switch without touching the others.
        main.click(R.id.sAllStatusChanges)
        assertTrue(statuses.none { main.switch(it).isChecked })
        main.click(R.id.sAllStatusChanges)
        assertTrue(statuses.all { main.switch(it).isChecked })
        main.click(R.id.sFirstOrder)
        main.click(R.id.sMilestone)
        assertFalse(main.switch(R.id.sAllStatusChanges).isChecked)
        main.click(R.id.btSave)
        waitUntil { toast() == app.getString(R.string.info_successful) }

        val saved = runBlocking { RestClient.API_SERVICE.getNotificationPrefsAsync(token()).await() }
        saved as Resource.Success
        // dailyEmailSummary and preparingOrder were not touched and stay true; firstOrderSent and
        // milestoneNotifications were turned off above.
        assertEquals(listOf(true, true, false, false), saved.data.let {
            listOf(it.dailyEmailSummary, it.preparingOrder, it.firstOrderSent, it.milestoneNotifications)
        })

        // The milestones switch alone is an update too
        main.click(R.id.sMilestone)
        main.click(R.id.btSave)
        waitUntil { runBlocking { RestClient.API_SERVICE.getNotificationPrefsAsync(token()).await() }
            .let { it is Resource.Success && it.data.milestoneNotifications == true } }
    }

    @Test
    fun theThemeChosenInTheWizardAndInSettingsIsAppliedAndKeptAfterARestart() {
        // Marking the wizard as not seen makes the next MainActivity show it. Choosing dark there
        // sets MODE_NIGHT_YES and lands on homeFragment.
        UserRepository(db.userDao(), db.loginDataDao()).setWizardWasSeen(app, false)
        val wizard: ActivityController<MainActivity> = open()
        wizard.get().click(R.id.rbDark)
        wizard.get().click(R.id.btContinue)
        waitUntil { wizard.get().isNight() }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(R.id.homeFragment, wizard.get().at())

        // The mode is still YES only if the restarted app read the saved choice back, because
        // restartApp clears it first.
        restartApp()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val main = settings()
        assertTrue(main.isNight())
        assertTrue(main.view<RadioButton>(R.id.rbDark).isChecked)
        // Choosing light applies MODE_NIGHT_NO right away, with no save button.
        main.click(R.id.rbLight)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        restartApp()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertFalse(settings().isNight())
    }

    /**
     * The infix and binds tighter than ==, so the mask is applied first. For example, uiMode 0x21
     * (night yes plus normal type) and 0x30 gives 0x20, which equals UI_MODE_NIGHT_YES.
     */
    private fun MainActivity.isNight() =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    // A new process: nothing applied yet, the app's start reads the saved theme back
    private fun restartApp() {
        // UNSPECIFIED differs from the FOLLOW_SYSTEM default, so the checks after a restart pass
        // only if onCreate set the saved mode. Calling onCreate on the existing application runs
        // its startup code again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        (app as SelfScheduleApp).onCreate()
    }

    @Test
    fun aboutSendsAMessageAndRefusesAnEmptySubjectOrMessage() {
        // About is opened from the main screen itself, not through settings.
        val main = open().get()
        main.click(R.id.tvAbout)
        assertEquals(R.id.aboutFragment, main.at())

        // The subject is checked before the message. The empty outbox after both refusals shows
        // nothing was sent.
        main.click(R.id.btSend)
        assertEquals(app.getString(R.string.info_required_subject), toast())
        main.type(R.id.etSubject, "Referrals")
        main.click(R.id.btSend)
        assertEquals(app.getString(R.string.info_required_message), toast())
        assertTrue(backend.outbox.isEmpty())

        main.type(R.id.etMessage, "How do I refer a patient?")
        main.click(R.id.btSend)
        waitUntil { toast() == app.getString(R.string.info_successful) }
        // single() fails on zero mails or more than one; the one mail goes to
        // Backend.SUPPORT_EMAIL with the typed subject.
        val mail = backend.outbox.single()
        assertEquals(listOf(Backend.SUPPORT_EMAIL, "Referrals"), listOf(mail.to, mail.subject))
    }

    @Test
    fun logoutFromSettingsLeavesNoUserDataAndReturnsToTheLogin() {
        // Sets up one row in each of six Realm tables: a patient created through the API, its
        // metadata, a status move on the server, and then a notifications load.
        val patients = PatientRepository(db.patientDao())
        runBlocking {
            RestClient.API_SERVICE.postPatientDataForCallAsync(
                token(), "Bob", "Lee", "2125550100", "1 Main St, New York", null, "10001", "1 Main St",
                "New York", "New York", "NY", "", "1234", "Aspirin", null,
            ).await()
            patients.loadPatientsToDb(token(), 0L)
            // single() requires exactly one patient awaiting scheduling: the one just created.
            val bob = patients.getPatientsByStatusFromDbAsync(Backend.AWAITING_SCHEDULING).await().single()
            backend.moveStatus(bob.guid, "Patients On Service")
            NotificationRepository(db.notificationDao()).loadNotificationsToDb(token(), 0L)
        }
        // stored() runs fresh findAll queries on each call, so the second check sees the state
        // after logout.
        val realm = Realm.getDefaultInstance()
        fun stored() = listOf(
            realm.where(User::class.java).findAll(), realm.where(LoginData::class.java).findAll(),
            realm.where(Patient::class.java).findAll(), realm.where(PatientsMetadata::class.java).findAll(),
            realm.where(Notification::class.java).findAll(), realm.where(NotificationsMetadata::class.java).findAll(),
        ).map { it.size }
        assertEquals(listOf(1, 1, 1, 1, 1, 1), stored())
        val main = settings()

        main.click(R.id.btLogout)
        // Logout starts LoginActivity, finishes MainActivity and empties all six tables.
        assertEquals(LoginActivity::class.java.name, nextStarted().component?.className)
        assertTrue(main.isFinishing)
        assertEquals(listOf(0, 0, 0, 0, 0, 0), stored())
    }
}
