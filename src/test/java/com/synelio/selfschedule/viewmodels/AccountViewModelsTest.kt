/*
 * Runs the login, registration, e-mail verification and password-reset view models against an
 * in-process Backend and a TestDatabase under Robolectric, then checks what UserRepository holds
 * afterwards. Each test starts its own backend in setUp and writes its base URL into
 * RestClient.baseUrl before creating any view model. Results are read with the result() extension,
 * which runs the main looper until the LiveData leaves Loading. Verification and reset tokens come
 * from links in the backend's outbox, so a test must register or ask for a reset before it can
 * read one.
 */
package com.synelio.selfschedule.viewmodels

import com.synelio.selfschedule.R
import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginViewModel
import com.synelio.selfschedule.ui.registration.viewmodels.RegistrationViewModel
import com.synelio.selfschedule.ui.reset_password.ResetPasswordViewModel
import com.synelio.selfschedule.ui.verify_email.viewmodels.VerifyEmailViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountViewModelsTest {
    /**
     * JUnit creates a new test-class instance for each test method, so every test gets a backend
     * with empty state.
     */
    private val backend = Backend()
    /**
     * The application context supplies string resources, both to verifyEmail and to the expected
     * error text.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: DataBase
    private lateinit var factory: ViewModelFactory
    private lateinit var userRepository: UserRepository

    @Before
    fun setUp() {
        // start() binds a free local port and returns the API base URL for it.
        RestClient.baseUrl = backend.start()
        db = TestDatabase.open()
        factory = ViewModelFactory(db)
        // This repository uses the same database as the factory, so it reads exactly what the view
        // models saved.
        userRepository = UserRepository(db.userDao(), db.loginDataDao())
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Reads the current login data synchronously, so assertions can run right after a view model
     * finishes.
     */
    private fun loginData() = runBlocking { userRepository.getCurrentLoginData() }

    /**
     * The password is always "Secret123", which the pending-account and sign-in assertions below
     * expect.
     */
    private fun register(email: String) =
        factory.create(RegistrationViewModel::class.java).registerAccount(email, "Secret123").result()

    /**
     * Takes the newest mail sent to this address and keeps the part of its link after the last
     * slash; a link ending in "/verify-email/abc" gives "abc". The `!!` fails the test if that
     * mail has no link.
     */
    private fun verificationToken(email: String) =
        backend.outbox.last { it.to == email }.link!!.substringAfterLast('/')

    @Test
    fun loginSavesTheUserTheLoginDataAndTheTokenAndKeepsThePin() {
        backend.seedAccount("ann@example.com", "Secret123", "Ann", "Lee")
        // The pin is stored before login so the test can show that login leaves it in place.
        runBlocking { userRepository.saveLoginPin("1234") }

        // The true passed here is what authByBiometrics is expected to hold afterwards.
        val result = factory.create(LoginViewModel::class.java).login("ann@example.com", "Secret123", true).result()

        // The cast throws, and so fails the test, if login gave an error.
        val token = (result as Resource.Success).data.token
        val user = runBlocking { userRepository.getUserDataAsync().await() }
        assertEquals(listOf("ann@example.com", "Ann"), listOf(user?.email, user?.firstName))
        val data = loginData()
        assertEquals(listOf("ann@example.com", "Secret123", token, "1234"),
            listOf(data.email, data.password, data.loginToken, data.loginPin))
        assertTrue(data.authByBiometrics)
    }

    @Test
    fun registrationKeepsAPendingAccount() {
        val result = register("new@example.com")

        assertTrue(result is Resource.Success)
        // single() fails if registration stored no pending account or more than one.
        val pending = loginData().pendingAccounts.single()
        assertEquals(listOf("new@example.com", "Secret123"), listOf(pending.email, pending.password))
    }

    @Test
    fun verifyingTheEmailOfAPendingAccountSignsItIn() {
        register("new@example.com")

        val result = factory.create(VerifyEmailViewModel::class.java)
            .verifyEmail(verificationToken("new@example.com"), context).result()

        // Here the success data is the token itself, not an object that holds it.
        val token = (result as Resource.Success).data
        val data = loginData()
        assertEquals(listOf("new@example.com", "Secret123", token), listOf(data.email, data.password, data.loginToken))
    }

    @Test
    fun verifyingAnEmailThatIsNotPendingHereIsRefused() {
        // Registers through the API directly, so the backend sends a verification mail but the
        // local database records no pending account for this address.
        runBlocking { RestClient.API_SERVICE.postRegisterAsync("other@example.com", "Secret123").await() }

        val result = factory.create(VerifyEmailViewModel::class.java)
            .verifyEmail(verificationToken("other@example.com"), context).result()

        // The view model reports only the generic error string, which is why the context is needed
        // here.
        assertEquals(context.getString(R.string.info_something_went_wrong), (result as Resource.Error).error)
        assertEquals(null, loginData().loginToken)
    }

    @Test
    fun resetPasswordSavesTheNewPasswordAndToken() {
        backend.seedAccount("ann@example.com", "Secret123")
        runBlocking { RestClient.API_SERVICE.postForgotPasswordAsync("ann@example.com").await() }
        // The seeded account sent no mail, so the last mail is the reset mail.
        val resetToken = backend.outbox.last().link!!.substringAfterLast('/')

        val result = factory.create(ResetPasswordViewModel::class.java).setNewPassword(resetToken, "Changed123").result()

        val data = loginData()
        assertEquals(listOf((result as Resource.Success).data, "Changed123"), listOf(data.loginToken, data.password))
        // A direct login with the new password shows that the change also reached the server.
        val login = runBlocking { RestClient.API_SERVICE.postLoginAsync("ann@example.com", "Changed123").await() }
        assertTrue(login is Resource.Success)
    }
}
