/*
 * Sets up the app's single encrypted Realm store and hands out DAO objects that work on it. The
 * first getInstance call runs init, which initialises Realm, loads or creates the key through the
 * keystore helper and installs the default configuration. BaseDao and LoginDataDao reach the store
 * only through Realm.getDefaultInstance(), so getInstance must run before any DAO call.
 */
package com.synelio.selfschedule.data.sources.local

import android.content.Context
import com.synelio.selfschedule.data.sources.local.dao.LoginDataDao
import com.synelio.selfschedule.data.sources.local.dao.NotificationDao
import com.synelio.selfschedule.data.sources.local.dao.PatientDao
import com.synelio.selfschedule.data.sources.local.dao.UserDao
import com.synelio.selfschedule.tools.keystore.FactoryKeystoreHelper
import com.synelio.selfschedule.tools.keystore.IKeyStoreHelper
import io.realm.Realm
import io.realm.RealmConfiguration

class DataBase private constructor(context: Context) {

    init {
        Realm.init(context)
        // The key comes from the keystore helper, and Realm expects a 64-byte key for an encrypted
        // file.
        val encryptionKey = getEncryptionKey(context)
        val config = RealmConfiguration.Builder()
            .name(DATABASE_NAME)
            .encryptionKey(encryptionKey)
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(config)

        try {
            // Opening an instance here makes a failure show up at startup, such as a key that no
            // longer matches the file; the catch then deletes the file and reinstalls the same
            // configuration so later opens start from an empty store.
            Realm.getDefaultInstance()
        } catch (e: Exception) {
            // this should try to recreate a new R\Database
            Realm.removeDefaultConfiguration();
            Realm.deleteRealm(config)
            Realm.setDefaultConfiguration(config)
        }
    }

    private fun getEncryptionKey(context: Context): ByteArray {
        val ks: IKeyStoreHelper = FactoryKeystoreHelper(context).getKeyStore()

        val keyLoaded = ks.loadKey()
        // A false result from loadKey() means no usable key, so one is generated before
        // databaseKey() is read.
        if(keyLoaded == false) {
            ks.generateKey()
        }
        return ks.databaseKey()
    }

    /**
     * Removes every object in one transaction, but keeps the file and its encryption key.
     */
    fun deleteDatabase() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.deleteAll()
        realm.commitTransaction()
    }

    /**
     * Each call builds a fresh DAO object.
     */
    fun loginDataDao(): LoginDataDao = LoginDataDao()
    fun userDao(): UserDao = UserDao()
    fun patientDao(): PatientDao = PatientDao()
    fun notificationDao(): NotificationDao = NotificationDao()

    companion object {
        private const val DATABASE_NAME = "realm.realm"
        private val LOCK = Any()
        private var instance: DataBase? = null

        // Double-checked creation under LOCK, so Realm setup runs once per process and only the
        // first caller's context is used.
        @Synchronized
        fun getInstance(context: Context): DataBase {
          if (instance == null) {
            synchronized(LOCK) {
              if (instance == null) {
                instance = DataBase(context)
              }
            }
          }
          return instance!!
        }
    }

}
