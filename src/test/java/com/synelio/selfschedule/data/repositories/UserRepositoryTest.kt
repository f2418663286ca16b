/*
 * Exercises UserRepository against the emptied test database: the login token, updates to the
 * login data, pending accounts and the live loading of login data. Each test gets a fresh
 * repository over the database that setUp opens.
 */
package com.synelio.selfschedule.data.repositories

import android.os.Looper
import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.PendingAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    private lateinit var repository: UserRepository

    @Before
    fun setUp() {
        val db = TestDatabase.open()
        repository = UserRepository(db.userDao(), db.loginDataDao())
    }

    @Test
    fun theLoginTokenComesFromTheStoredLoginData() = runBlocking<Unit> {
        // With nothing stored, the repository gives this text instead of null.
        assertEquals("login token is null", repository.getLoginToken())

        repository.saveLoginToken("token-1")

        assertEquals("token-1", repository.getLoginToken())
    }

    @Test
    fun eachUpdateKeepsTheRestOfTheLoginData() = runBlocking<Unit> {
        repository.saveLoginData(LoginData().apply { email = "a@b.com"; password = "Secret123" })

        // Each save below changes a single field, and the assertions show that the email and
        // password saved first survive all three.
        repository.saveLoginToken("token-1")
        repository.saveLoginPin("1234")
        repository.updateAuthByBiometrics(true)

        val data = repository.getCurrentLoginData()
        assertEquals(listOf("a@b.com", "Secret123", "token-1", "1234"),
            listOf(data.email, data.password, data.loginToken, data.loginPin))
        assertTrue(data.authByBiometrics)
    }

    @Test
    fun aPendingAccountIsKeptOncePerEmail() = runBlocking<Unit> {
        repository.addPendingAccount(PendingAccount().apply { email = "new@b.com"; password = "Old12345" })
        // A second account with the same email replaces the first, so only the newer password is
        // left.
        repository.addPendingAccount(PendingAccount().apply { email = "new@b.com"; password = "New12345" })

        assertEquals(listOf("New12345"), repository.getCurrentLoginData().pendingAccounts.map { it.password })
    }

    @Test
    fun loadingTheLoginDataStoresAnEmptyOneWhenThereIsNone() {
        var shown: LoginData? = null
        repository.loadLoginData().observeForever { shown = it }

        // The observer fires from the main Looper, so the loop runs its tasks every 10 ms for up
        // to 5 s. On timeout, shown stays null and the assertion below fails.
        val end = System.currentTimeMillis() + 5000
        while (shown == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertNull(shown?.loginToken)
        assertNotNull(shown)
        // The async read finds a record, which shows that loading stored the empty one it showed.
        assertNotNull(runBlocking { repository.getLoginDataAsync().await() })
    }
}
