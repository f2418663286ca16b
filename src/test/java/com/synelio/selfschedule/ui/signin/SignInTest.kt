/*
 * Robolectric tests of the sign-in flows: first start and registration, email verification, PIN,
 * login errors, partner identity provider, password reset, the legal PDFs, profile info and starts
 * from a push message. Each test points RestClient at a newly started Backend, opens TestDatabase
 * and marks the network online. It moves between screens by taking the Intent the app last started
 * (nextStarted) and opening it with Screens.open. Checks read views, dialogs, toasts, the stored
 * LoginData and the backend's outbox. Links in the outbox mails are sent back to SplashActivity as
 * ACTION_VIEW intents.
 */
package com.synelio.selfschedule.ui.signin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.github.barteksc.pdfviewer.PDFView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.common.PdfViewActivity
import com.synelio.selfschedule.ui.forgot_password.ForgotPasswordActivity
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.login.basic.LoginViewModel
import com.synelio.selfschedule.ui.login.models.LoginAction
import com.synelio.selfschedule.ui.login.pin.LoginByPinActivity
import com.synelio.selfschedule.ui.onboarding.OnBoardingActivity
import com.synelio.selfschedule.ui.profile.ProfileInfoActivity
import com.synelio.selfschedule.ui.profile.ProfileInfoViewModel
import com.synelio.selfschedule.ui.registration.views.RegistrationActivity
import com.synelio.selfschedule.ui.reset_password.ResetPasswordActivity
import com.synelio.selfschedule.ui.signin.Screens.dialogText
import com.synelio.selfschedule.ui.signin.Screens.latestDialog
import com.synelio.selfschedule.ui.signin.Screens.nextStarted
import com.synelio.selfschedule.ui.signin.Screens.open
import com.synelio.selfschedule.ui.signin.Screens.openNext
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import com.synelio.selfschedule.ui.splash.SplashActivity
import com.synelio.selfschedule.ui.verify_email.views.FingerprintActivity
import com.synelio.selfschedule.ui.verify_email.views.PinActivity
import com.synelio.selfschedule.ui.verify_email.views.VerifyEmailActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * One email domain maps to an identity provider at IDP. The partner test expects an address in
     * that domain to open IDP and any other to be refused.
     */
    private val backend = Backend(identityProviders = mapOf("partner.org" to Backend.IdentityProvider("Partner", IDP)))
    private lateinit var db: DataBase
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // start() returns the URL that RestClient uses, so it must come before any API call or
        // screen opens.
        RestClient.baseUrl = backend.start()
        db = TestDatabase.open()
        // Sets up the network as online before any screen opens.
        Screens.connectNetwork()
    }

    @After
    fun tearDown() {
        val end = System.currentTimeMillis() + 500
        // The condition stays false until the deadline, so this idles the looper every 10 ms for
        // half a second of wall time and checks nothing.
        waitUntil { System.currentTimeMillis() > end } // the last screen's saves land before the next test
        backend.shutdown()
    }

    /**
     * setText goes through the field's text watchers, as typing would.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick returns true only when a click listener ran, so a view with no listener fails
     * the test here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Puts a finger down on the middle of a view, through the window as a touch screen does; true if the view took it. */
    private fun Activity.press(id: Int): Boolean {
        val view = findViewById<View>(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The center in window coordinates: a view at (40, 300) that is 200 by 100 gives (140,
        // 350). Only ACTION_DOWN is sent, so the view stays pressed if it received the touch.
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        return view.isPressed
    }

    private fun storedLoginData() = runBlocking { db.loginDataDao().getAsync().await() }

    /**
     * commit writes synchronously, so the next splash already reads firstStart as false and treats
     * this as a returning user.
     */
    private fun laterStart() = app.getSharedPreferences("SELF-APP", 0).edit().putBoolean("firstStart", false).commit()

    private fun start(cls: Class<out Activity>): Intent = Intent(app, cls)

    /**
     * An explicit SplashActivity intent that carries the mail's link as its data, as when a link
     * in a mail is opened.
     */
    private fun link(url: String?) = Intent(Intent.ACTION_VIEW, Uri.parse(url), app, SplashActivity::class.java)

    private fun openLogin(intent: Intent = start(LoginActivity::class.java)): LoginActivity = open<LoginActivity>(intent).also {
        // ViewModelProvider(activity) returns the activity's own view model; waiting for loginData
        // means the form is filled before the test types into it.
        waitUntil { ViewModelProvider(it)[LoginViewModel::class.java].loginData.value != null }
    }

    private fun openProfile(intent: Intent): ProfileInfoActivity = open<ProfileInfoActivity>(intent).also {
        waitUntil { ViewModelProvider(it)[ProfileInfoViewModel::class.java].user.value != null }
    }

    /**
     * Each call takes one pending start, so two calls in a row read two successive activity
     * starts.
     */
    private fun startedClass() = nextStarted().component?.className

    @Test
    fun firstStartRegistersVerifiesSetsThePinAndFillsTheProfile() {
        // Splash leads to onboarding, then two Next taps and Get started lead to registration.
        open<SplashActivity>(start(SplashActivity::class.java))
        val onboarding = openNext<OnBoardingActivity>()
        onboarding.click(R.id.btNext)
        onboarding.click(R.id.btNext)
        onboarding.click(R.id.btGetStarted)

        val registration = openNext<RegistrationActivity>()
        registration.type(R.id.etEmail, "new@example.com")
        registration.type(R.id.etPassword, "secret")
        registration.click(R.id.btRegister)
        // A lowercase password without digits fails on the device, and so does a repeated password
        // that does not match. Leaving the terms box unchecked shows a third dialog, and only then
        // does registering send a mail.
        assertEquals(app.getString(R.string.info_invalid_password), registration.text(R.id.tvErrorMessage))
        registration.type(R.id.etPassword, "Secret123")
        registration.type(R.id.etRepeatPassword, "Secret124")
        registration.click(R.id.btRegister)
        assertEquals(app.getString(R.string.register_alert_dialog_pass_mismatch_message), dialogText(latestDialog()))
        registration.type(R.id.etRepeatPassword, "Secret123")
        registration.click(R.id.btRegister)
        assertEquals(app.getString(R.string.register_alert_dialog_terms_and_conditions_message), dialogText(latestDialog()))
        registration.findViewById<CheckBox>(R.id.cbTermsAndConditions).isChecked = true
        registration.click(R.id.btRegister)
        waitUntil { backend.outbox.isNotEmpty() }

        // single() requires exactly one mail. Its link then leads through VerifyEmail, Fingerprint
        // (Not now) and the PIN screen.
        open<SplashActivity>(link(backend.outbox.single().link))
        openNext<VerifyEmailActivity>()
        openNext<FingerprintActivity>().click(R.id.btNotNow)
        val pin = openNext<PinActivity>()
        pin.type(R.id.etLoginPin, "1234")
        pin.click(R.id.btEnable)

        // After the profile is filled in, MainActivity starts and the PIN typed earlier is in the
        // stored login data.
        val profile = openProfile(nextStarted())
        profile.type(R.id.etFirstName, "Ann")
        profile.type(R.id.etLastName, "Lee")
        profile.type(R.id.etPhoneNumber, "2125550123")
        profile.click(R.id.btNext)
        assertEquals(MainActivity::class.java.name, startedClass())
        assertEquals("1234", storedLoginData()?.loginPin)
    }

    @Test
    fun loginShowsTheServersErrorAndTheVerificationDialogThenSetsThePin() {
        backend.seedAccount("ann@example.com", "Secret123", "Ann", "Lee")
        // A second account is registered straight through the API and never verified.
        runBlocking { RestClient.API_SERVICE.postRegisterAsync("new@example.com", "Secret123").await() }
        val login = openLogin()

        login.type(R.id.etEmail, "ann@example.com")
        login.type(R.id.etPassword, "Wrong123")
        login.click(R.id.btLogin)
        // With a wrong password, the dialog shows the server's message word for word.
        waitUntil { dialogText(latestDialog()) == "The e-mail or the password is incorrect" }

        login.type(R.id.etEmail, "new@example.com")
        login.type(R.id.etPassword, "Secret123")
        login.click(R.id.btLogin)
        val title = app.getString(R.string.register_email_sent_alert_dialog_title)
        waitUntil { dialogText(latestDialog(), R.id.tvTitle) == title }
        // The verification dialog's negative button sends the mail again, so the outbox holds the
        // registration mail and this one.
        latestDialog()!!.findViewById<View>(R.id.tvNegativeBtn).performClick()
        waitUntil { backend.outbox.size == 2 }

        login.type(R.id.etEmail, "ann@example.com")
        login.type(R.id.etPassword, "Secret123")
        login.click(R.id.btLogin)
        // A verified login starts two activities: the PIN screen with SET_PIN is read first, then
        // MainActivity.
        val setPin = nextStarted()
        assertEquals(LoginAction.SET_PIN, setPin.getSerializableExtra(LoginByPinActivity.ACTION))
        assertEquals(MainActivity::class.java.name, startedClass())
        val pinScreen = open<LoginByPinActivity>(setPin)
        pinScreen.type(R.id.etLoginPin, "1234")
        pinScreen.click(R.id.btLogin)
        waitUntil { storedLoginData()?.loginPin == "1234" }
    }

    @Test
    fun aLaterStartLogsInByPinAndNotMyAccountGoesBackToABlankLogin() {
        backend.seedAccount("ann@example.com", "Secret123", "Ann", "Lee")
        // Stored credentials with a PIN, together with laterStart, make splash go to
        // LoginActivity, which then starts the PIN screen with LOGIN.
        db.loginDataDao().insert(LoginData().apply { email = "ann@example.com"; password = "Secret123"; loginPin = "1234" })
        laterStart()

        open<SplashActivity>(start(SplashActivity::class.java))
        openNext<LoginActivity>()
        val byPin = nextStarted()
        assertEquals(LoginAction.LOGIN, byPin.getSerializableExtra(LoginByPinActivity.ACTION))
        val pinLogin = open<LoginByPinActivity>(byPin)
        // The screen loads the stored account later; this label shows only once that has finished.
        waitUntil { pinLogin.findViewById<View>(R.id.tvLoginAs).visibility == View.VISIBLE }
        pinLogin.type(R.id.etLoginPin, "9999")
        pinLogin.click(R.id.btLogin)
        // A wrong PIN shows a toast; the right one starts MainActivity.
        assertEquals(app.getString(R.string.label_invalid_login_pin), ShadowToast.getTextOfLatestToast())
        pinLogin.type(R.id.etLoginPin, "1234")
        pinLogin.click(R.id.btLogin)
        assertEquals(MainActivity::class.java.name, startedClass())

        // Not my account starts a login with an empty email, and nothing else is started after it.
        open<LoginByPinActivity>(byPin).click(R.id.tvNotMyAccount)
        val blank = openLogin(nextStarted())
        assertEquals("", blank.text(R.id.etEmail))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun aPartnerEmailOpensItsIdentityProviderAndAnotherIsRefused() {
        val login = openLogin()
        login.click(R.id.tvSwitchLoginType)
        // Switching the login type shows the partner email field in place of email and password.
        waitUntil { login.findViewById<View>(R.id.etPartnerEmail).visibility == View.VISIBLE }

        login.type(R.id.etPartnerEmail, "bob@other.org")
        login.click(R.id.btLogin)
        // An address outside the configured domain shows errorLayout; one inside it starts
        // ACTION_VIEW on IDP.
        waitUntil { login.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }

        login.type(R.id.etPartnerEmail, "bob@partner.org")
        login.click(R.id.btLogin)
        val idp = nextStarted()
        assertEquals(Intent.ACTION_VIEW, idp.action)
        assertEquals(IDP, idp.dataString)
    }

    @Test
    fun forgotPasswordMailLinkSetsANewPasswordToLogInWith() {
        backend.seedAccount("ann@example.com", "Secret123", "Ann", "Lee")
        openLogin().click(R.id.tvForgotPassword)
        val forgot = openNext<ForgotPasswordActivity>()
        forgot.type(R.id.etEmail, "ann@example.com")
        forgot.click(R.id.tvSendLink)
        // The reset link from the mail reaches ResetPasswordActivity with the account's email
        // filled in.
        waitUntil { backend.outbox.isNotEmpty() }

        open<SplashActivity>(link(backend.outbox.single().link))
        val reset = openNext<ResetPasswordActivity>()
        assertEquals("ann@example.com", reset.text(R.id.etEmail))
        reset.type(R.id.etPassword, "newpass123")
        reset.type(R.id.etRepeatPassword, "newpass123")
        reset.click(R.id.btResetPassword)
        // A password without an uppercase letter is refused on the device; the content view having
        // only one child means no loader was added.
        assertEquals(app.getString(R.string.info_invalid_password), reset.text(R.id.tvErrorMessage))
        assertEquals(1, reset.findViewById<ViewGroup>(android.R.id.content).childCount) // no loader: nothing is sent
        reset.type(R.id.etPassword, "Newpass123")
        reset.type(R.id.etRepeatPassword, "Newpass123")
        synchronized(backend) { // until the server answers, the loader covers the screen and takes its touches
            reset.click(R.id.btResetPassword)
            // Idling 100 ms lets the loader appear; the press then lands on the loader, so the
            // button is not pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertFalse(reset.press(R.id.btResetPassword))
        }
        waitUntil { dialogText(latestDialog()) == app.getString(R.string.reset_pass_alert_dialog_text) }
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Confirming the dialog starts a login with the email filled in; the new password then
        // starts the PIN screen and then MainActivity, in that order.
        val login = openLogin(nextStarted())
        assertEquals("ann@example.com", login.text(R.id.etEmail))
        login.type(R.id.etPassword, "Newpass123")
        login.click(R.id.btLogin)
        assertEquals(LoginByPinActivity::class.java.name, startedClass())
        assertEquals(MainActivity::class.java.name, startedClass())
    }

    @Test
    fun theTermsAndThePrivacyPolicyOpenFromRegistration() {
        val registration = open<RegistrationActivity>(start(RegistrationActivity::class.java))
        val terms = registration.findViewById<TextView>(R.id.tvTermsAndConditions)
        val text = terms.text as Spanned
        // The spans are sorted by position in the text, so the links are followed in reading
        // order; each click starts a PdfViewActivity whose loaded asset is recorded.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }.map {
            it.onClick(terms)
            openNext<PdfViewActivity>().findViewById<PDFView>(R.id.pdfView).loadedAssetName
        }
        assertEquals(listOf(PdfViewActivity.FILE_TERMS, PdfViewActivity.FILE_POLICY), opened)
    }

    @Test
    fun profileInfoRefusesABlankNameSkipsToTheMainScreenAndLogsOut() {
        db.userDao().insertUser(User().apply { id = 1; email = "ann@example.com" })
        val profile = openProfile(start(ProfileInfoActivity::class.java))
        profile.click(R.id.btNext)
        // With the first name left blank, the toast is built from
        // placeholder_value_should_not_be_black and label_first_name.
        val blank = app.getString(R.string.placeholder_value_should_not_be_black, app.getString(R.string.label_first_name))
        assertEquals(blank, ShadowToast.getTextOfLatestToast())

        // The user is stored again with the same id and isSSO set; the test then waits for btSkip
        // to appear.
        db.userDao().insertUser(User().apply { id = 1; email = "ann@partner.org"; isSSO = true })
        waitUntil { profile.findViewById<View>(R.id.btSkip).visibility == View.VISIBLE }
        profile.click(R.id.btSkip)
        assertEquals(MainActivity::class.java.name, startedClass())
        // Skip starts MainActivity and marks the stored login data as skipped.
        waitUntil { storedLoginData()?.wasSkip == true }

        profile.click(R.id.btLogout)
        val login = nextStarted()
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Logout starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK set, which is checked by
        // masking the flags.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun aPushMessageOpensTheNotificationsWhenSignedInAndTheLoginOtherwise() {
        laterStart()
        // The google.message_id extra marks the start as coming from a push message.
        val push = start(SplashActivity::class.java).putExtra("google.message_id", "0:1")

        open<SplashActivity>(push)
        val signedOut = nextStarted()
        assertEquals(LoginActivity::class.java.name, signedOut.component?.className)
        // Signed out, the push leads to LoginActivity; with a token stored, it leads to
        // MainActivity. Both carry the same notifications action as data.
        assertEquals("ACTION_VIEW_NOTIFICATIONS", signedOut.dataString)

        db.loginDataDao().insert(LoginData().apply { loginToken = backend.seedAccount("ann@example.com", "Secret123") })
        open<SplashActivity>(push)
        val signedIn = nextStarted()
        assertEquals(MainActivity::class.java.name, signedIn.component?.className)
        assertEquals("ACTION_VIEW_NOTIFICATIONS", signedIn.dataString)
    }

    companion object {
        /**
         * Used both to configure the backend's identity provider and to check the intent the
         * partner login starts.
         */
        private const val IDP = "https://idp.partner.org/sso"
    }
}
