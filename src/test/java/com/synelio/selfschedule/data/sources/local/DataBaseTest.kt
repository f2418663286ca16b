/*
 * Tests the encrypted Realm database behind the DAOs. The tests cover opening with the keystore
 * key, how the keystore encrypts, failed transactions, equality of statuses and preferences, and
 * the queries and live data for patients, notifications, login data and the user. Every test
 * starts from the store that TestDatabase empties. Live data is observed forever and driven by
 * running the main Looper, where its values arrive.
 */
package com.synelio.selfschedule.data.sources.local

import android.os.Looper
import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientStatus
import com.synelio.selfschedule.data.models.local.PatientSubStatus
import com.synelio.selfschedule.data.models.local.PendingAccount
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.tools.keystore.FactoryKeystoreHelper
import com.synelio.selfschedule.tools.keystore.KeyStoreHelperPostM
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataBaseTest {

    private lateinit var db: DataBase

    @Before
    fun setUp() {
        db = TestDatabase.open()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Async writes notify the main Looper once their background commit is done
    private fun idleUntil(condition: () -> Boolean) {
        // Gives up after 5 s without failing, leaving the assertion that follows to report the
        // timeout.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun opensWithTheKeyOfTheKeystore() {
        // Writing through the DAO first makes the database file exist before it is reopened with
        // the raw key.
        db.userDao().insertUser(User().apply { id = 1 })
        val keystore = FactoryKeystoreHelper(RuntimeEnvironment.getApplication()).getKeyStore()
        keystore.loadKey()
        val key = keystore.databaseKey()
        assertFalse(key.all { it == 0.toByte() })

        // The same store opens with that key (a wrong one would not)
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder().name("realm.realm").encryptionKey(key).schemaVersion(1).build()
        )
        // Reading back exactly one user shows that this configuration opens the file the DAO
        // wrote.
        assertEquals(1, Realm.getDefaultInstance().where(User::class.java).findAll().size)
    }

    @Test
    fun theKeystoreEncryptsEachValueWithItsOwnIvAndGivesNoKeyWithoutOne() {
        val keystore = FactoryKeystoreHelper(RuntimeEnvironment.getApplication()).getKeyStore()

        val first = keystore.encryptData("2125550123")
        val second = keystore.encryptData("2125550123")
        // Equal plaintexts give different ciphertexts because each encryption has its own IV, yet
        // both decrypt back to the input.
        assertNotEquals(first, second)
        assertEquals("2125550123", keystore.decryptData(first))
        assertEquals("2125550123", keystore.decryptData(second))

        // An alias with no key in the store yields an exception instead of a database key.
        assertThrows(Exception::class.java) { KeyStoreHelperPostM("no-such-key").databaseKey() }
    }

    @Test
    fun aFailedTransactionLeavesTheNextOneFree() {
        val dao = db.userDao()
        // The exception thrown inside the transaction comes out of executeTransaction unchanged,
        // and the user written before it is rolled back.
        assertThrows(IllegalStateException::class.java) {
            dao.executeTransaction { it.insertOrUpdate(User().apply { id = 1 }); throw IllegalStateException("failed") }
        }

        dao.insertUser(User().apply { id = 2 })

        // Only the user from the later write is stored, so the failed transaction left no partial
        // data and did not block the next write.
        assertEquals(listOf(2), Realm.getDefaultInstance().where(User::class.java).findAll().map { it.id })
    }

    @Test
    fun equalStatusesAndPreferencesHashAlike() {
        val scheduled = PatientSubStatus().apply { name = "Scheduled"; createdAt = "2020-06-01T10:00:00.000Z" }
        val scheduledLater = PatientSubStatus().apply { name = "Scheduled"; createdAt = "2020-06-02T10:00:00.000Z" }
        // Sub-statuses with the same name but different creation times make up one set element, so
        // their equality and hash ignore createdAt. The same holds for statuses.
        assertEquals(1, hashSetOf(scheduled, scheduledLater).size)
        val awaiting = PatientStatus("Awaiting Scheduling").apply { createdAt = "2020-06-01T10:00:00.000Z" }
        val awaitingLater = PatientStatus("Awaiting Scheduling").apply { createdAt = "2020-06-02T10:00:00.000Z" }
        assertEquals(1, hashSetOf(awaiting, awaitingLater).size)

        val notGiven = NotificationPreferences(null, true, true, true, true, true, true, true, true, null)
        val off = notGiven.copy(dailyEmailSummary = false, milestoneNotifications = false)
        assertEquals(notGiven, notGiven.copy())
        // Turning off the daily summary and the milestone notifications leaves the preferences
        // equal and with the same hash, so those two fields take no part in equality.
        assertEquals(off, notGiven)
        assertEquals(1, hashSetOf(notGiven, off).size)
    }

    @Test
    fun patientsAreFoundByStatus() {
        db.patientDao().insertPatients(listOf(
            patient("p1", "Awaiting Scheduling"), patient("p2", "Declined Service"), patient("p3", "Awaiting Scheduling")
        ))

        // Only the patients whose current status has this name come back, two of the three.
        val found = runBlocking { db.patientDao().getPatientsByStatusAsync("Awaiting Scheduling").await() }

        assertEquals(setOf("p1", "p3"), found.map { it.guid }.toSet())
    }

    @Test
    fun notificationsComeNewestFirstAndAreAllReadTogether() {
        val dao = db.notificationDao()
        dao.insertNotification(listOf(
            notification(1, "2020-06-01T10:00:00.000Z"), notification(2, "2020-06-03T10:00:00.000Z"),
            notification(3, "2020-06-02T10:00:00.000Z")
        ))
        val live = dao.loadNotificationsLiveData()
        var shown: List<Notification> = emptyList()
        live.observeForever { shown = it }
        idle()
        // The list is sorted by timestamp with the newest first: id 2 has the latest, then 3, then
        // 1.
        assertEquals(listOf(2L, 3L, 1L), shown.map { it.id })

        runBlocking { dao.readAllNotificationsAsync().await() }
        // The read-all write commits in the background, so the list is followed until every item
        // shows seen, and the order stays as it was.
        idleUntil { shown.all { it.seen } }

        assertEquals(listOf(2L, 3L, 1L), shown.map { it.id })
        assertTrue(shown.all { it.seen })
    }

    @Test
    fun loginDataKeepsItsPendingAccountsAndAFreshOneReplacesIt() {
        val dao = db.loginDataDao()
        dao.insert(LoginData().apply {
            email = "a@b.com"
            savePendingAccount(PendingAccount().apply { email = "new@b.com"; password = "Secret123" })
        })

        val stored = runBlocking { dao.getAsync().await() }!!
        assertEquals("a@b.com", stored.email)
        assertTrue(stored.existPendingAccount("new@b.com"))
        assertEquals("Secret123", stored.pendingAccounts.first().password)

        // Inserting a new login data replaces the stored one as a whole instead of merging, so its
        // email and pending accounts are gone.
        dao.insert(LoginData())
        val replaced = runBlocking { dao.getAsync().await() }!!
        assertNull(replaced.email)
        assertFalse(replaced.existPendingAccount("new@b.com"))
    }

    @Test
    fun theUserIsFollowedUntilDeleted() {
        val dao = db.userDao()
        var shown: User? = null
        dao.loadUserLiveData().observeForever { shown = it }
        idle()
        assertNull(shown)

        dao.insertUser(User().apply { id = 7; firstName = "Ann" })
        idle()
        assertEquals("Ann", shown?.firstName)
        assertEquals(7, runBlocking { dao.getUserAsync().await() }?.id)

        runBlocking { dao.deleteAllDataAsync().await() }
        // Deleting all data empties the user table, which the live data reports as null again.
        idleUntil { shown == null }
        assertNull(shown)
    }

    private fun patient(guid: String, status: String) = Patient().apply {
        this.guid = guid
        currentStatus = PatientStatus(status)
    }

    private fun notification(id: Long, timestamp: String) = Notification().apply {
        this.id = id
        this.timestamp = timestamp
    }
}
