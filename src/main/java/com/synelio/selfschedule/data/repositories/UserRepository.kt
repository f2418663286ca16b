/*
 * Keeps the signed-in user's login record and user profile in local storage through two DAOs, and
 * keeps the app theme and a wizard-seen flag in the "SELF-APP" shared preferences. Most login
 * setters share one read-modify-write path: getCurrentLoginData loads the stored record or a fresh
 * default LoginData, one field is changed, and the whole record is written back through insert.
 * The user profile methods hand back UserDao's Deferred or LiveData values as they are. Preference
 * methods take a Context on each call because the repository holds none.
 */
package com.synelio.selfschedule.data.repositories

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.PendingAccount
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.sources.local.dao.LoginDataDao
import com.synelio.selfschedule.data.sources.local.dao.UserDao
import kotlinx.coroutines.Deferred

class UserRepository(
    private val userDao: UserDao,
    private val loginDataDao: LoginDataDao
    ) {

    /**
     * Falls back to a fixed text when the stored record has no token, so callers always get a
     * non-null String.
     */
    suspend fun getLoginToken(): String {
        return getCurrentLoginData().loginToken ?: "login token is null"
    }

    suspend fun updateAuthByBiometrics(authByBiometrics: Boolean) {
        val loginData = getCurrentLoginData()
        loginData.authByBiometrics = authByBiometrics
        loginDataDao.insert(loginData)
    }

    suspend fun markUserAsSkip(wasSkip: Boolean) {
        val loginData = getCurrentLoginData()
        loginData.wasSkip = wasSkip
        loginDataDao.insert(loginData)
    }

    suspend fun saveLogoutUrl(urlLogout: String?) {
        val loginData = getCurrentLoginData()
        loginData.urlLogout = urlLogout
        loginDataDao.insert(loginData)
    }

    suspend fun saveLoginPin(pin: String?) {
        val loginData = getCurrentLoginData()
        loginData.loginPin = pin
        loginDataDao.insert(loginData)
    }

    suspend fun updateUserPassword(password: String) {
        val loginData = getCurrentLoginData()
        loginData.password = password
        loginDataDao.insert(loginData)
    }

    fun saveLoginData(loginData: LoginData) = loginDataDao.insert(loginData)

    /**
     * Awaits the DAO's Deferred and returns a new default LoginData when no row is stored, so a
     * setter working on it creates the row on its first insert.
     */
    suspend fun getCurrentLoginData(): LoginData {
        val currentLoginData = loginDataDao.getAsync().await()

        return currentLoginData ?: LoginData()
    }

    suspend fun addPendingAccount(pendingAccount: PendingAccount) {
        val loginData = getCurrentLoginData()
        loginData.savePendingAccount(pendingAccount)
        loginDataDao.insert(loginData)
    }

    /**
     * Unlike the other setters, this awaits insertAsync, so the token write finishes before the
     * call returns.
     */
    suspend fun saveLoginToken(token: String) {
        val loginData = getCurrentLoginData()
        loginData.loginToken = token
        loginDataDao.insertAsync(loginData).await()
    }

    fun getLoginDataAsync() = loginDataDao.getAsync()

    /**
     * Inserts a default row first when none exists, then passes on the DAO's LiveData so observers
     * follow later changes.
     */
    fun loadLoginData(): LiveData<LoginData?> = liveData() {
        val loginData = loginDataDao.getAsync().await()
        if (loginData == null) {
            loginDataDao.insert(LoginData())
        }

        emitSource(loginDataDao.loadAsLiveData())
    }

    fun getUserDataAsync(): Deferred<User?> = userDao.getUserAsync()

    fun deleteUserDataAsync(): Deferred<Unit?> = userDao.deleteAllDataAsync()

    fun insertUserToDb(user: User) {
        userDao.insertUser(user)
    }

    fun loadUserFromDb(): LiveData<User?> = userDao.loadUserLiveData()

    fun saveCurrentAppTheme(context: Context, appTheme: String) {
        context.getSharedPreferences("SELF-APP", Context.MODE_PRIVATE)
            .edit()
            .putString(CURRENT_APP_THEME, appTheme)
            .apply()
    }

    /**
     * The label_system string is the result both when the key is missing and when the stored value
     * is null.
     */
    fun getCurrentAppTheme(context: Context): String {
        return context.getSharedPreferences(
            "SELF-APP",
            Context.MODE_PRIVATE
        )
            .getString(CURRENT_APP_THEME, context.getString(R.string.label_system))
            ?: context.getString(R.string.label_system)
    }

    fun setWizardWasSeen(context: Context, wasSeen: Boolean) {
        context.getSharedPreferences("SELF-APP", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(WIZARD_WAS_SEEN, wasSeen)
            .apply()
    }

    /**
     * Reports false until setWizardWasSeen has stored a value.
     */
    fun getWasSeenWizard(context: Context): Boolean {
        return context.getSharedPreferences(
            "SELF-APP",
            Context.MODE_PRIVATE
        )
            .getBoolean(WIZARD_WAS_SEEN, false)
    }

    /**
     * Keys inside the "SELF-APP" preferences file.
     */
    companion object {
        private const val CURRENT_APP_THEME = "CURRENT_APP_THEME"

        private const val WIZARD_WAS_SEEN = "WIZARD_WAS_SEEN"
    }
}
