/*
 * Checks the profile and notification-preference view models against a fresh backend and database.
 * setUp seeds a verified account with names, saves its login token and inserts a matching local
 * User, so ProfileViewModel has a user to show before any update. prefs builds preference sets
 * that differ only in the daily e-mail summary flag, which lets the tests compare a loaded set
 * with a changed one.
 */
package com.synelio.selfschedule.viewmodels

import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.settings.viewmodels.ManageNotificationsViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.ProfileViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelsTest {
    private val backend = Backend()
    private lateinit var factory: ViewModelFactory
    private lateinit var token: String

    @Before
    fun setUp() {
        RestClient.baseUrl = backend.start()
        val db = TestDatabase.open()
        factory = ViewModelFactory(db)
        token = backend.seedAccount("ann@example.com", "Secret123", "Ann", "Lee")
        val userRepository = UserRepository(db.userDao(), db.loginDataDao())
        runBlocking { userRepository.saveLoginToken(token) }
        // Id 1 is the id a fresh backend gives its first seeded account.
        userRepository.insertUserToDb(User().apply { id = 1; email = "ann@example.com"; firstName = "Ann"; lastName = "Lee" })
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * All flags except the first are true, matching the backend default where every preference is
     * on.
     */
    private fun prefs(dailyEmailSummary: Boolean) =
        NotificationPreferences(dailyEmailSummary, true, true, true, true, true, true, true, true, true)

    @Test
    fun aProfileUpdateIsSavedOnTheServerAndHere() {
        val viewModel = factory.create(ProfileViewModel::class.java)
        // Waits for the stored user to load, so the update starts from a loaded profile.
        viewModel.user.valueWhen { it != null }

        // The phone number has ten digits, which the backend requires whenever a phone number is
        // given.
        val result = viewModel.updateUserProfile("Ann", "Smith", "2125550100", "12", "Acme", "Nurse").result()

        assertTrue(result is Resource.Success)
        // The local user can update after the result arrives, so this waits until the new last
        // name shows.
        val user = viewModel.user.valueWhen { it?.lastName == "Smith" }
        assertEquals(listOf("ann@example.com", "Smith", "2125550100", "12", "Acme", "Nurse"),
            listOf(user?.email, user?.lastName, user?.phone, user?.phoneExtension, user?.company, user?.title))
        // Logging in again returns the user as the server holds it, which proves the change was
        // saved there.
        val login = runBlocking { RestClient.API_SERVICE.postLoginAsync("ann@example.com", "Secret123").await() }
        assertEquals("Smith", (login as Resource.Success).data.user?.lastName)
    }

    @Test
    fun loadedPreferencesTellTheSameFromAChange() {
        val viewModel = factory.create(ManageNotificationsViewModel::class.java)

        val loaded = viewModel.loadNotificationPrefs().result()

        // The backend starts every preference as true.
        assertTrue((loaded as Resource.Success).data.isAllStatusSelected())
        // isSamePrefs compares against the loaded set, so only a change to dailyEmailSummary makes
        // it report a difference.
        assertTrue(viewModel.isSamePrefs(prefs(dailyEmailSummary = true)))
        assertFalse(viewModel.isSamePrefs(prefs(dailyEmailSummary = false)))
    }

    @Test
    fun changedPreferencesAreSaved() {
        val viewModel = factory.create(ManageNotificationsViewModel::class.java)
        viewModel.loadNotificationPrefs().result()

        val saved = viewModel.saveNotificationPrefs(prefs(dailyEmailSummary = false)).result()

        assertTrue((saved as Resource.Success).data.success)
        // After a save, the saved set becomes the one later changes are compared with.
        assertTrue(viewModel.isSamePrefs(prefs(dailyEmailSummary = false)))
        // A new view model is used so the reloaded value comes from the server, not from the first
        // view model's state.
        val reloaded = factory.create(ManageNotificationsViewModel::class.java).loadNotificationPrefs().result()
        assertEquals(false, (reloaded as Resource.Success).data.dailyEmailSummary)
    }
}
