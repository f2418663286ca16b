package com.synelio.selfschedule

import com.synelio.selfschedule.data.sources.local.DataBase
import org.robolectric.RuntimeEnvironment
import stubs.keystore.AndroidKeyStoreProvider

// Opens the app's database as a device would (its AndroidKeyStore present), emptied for the test
object TestDatabase {
    fun open(): DataBase {
        // Has to run before getInstance, which opens the store with a key from the keystore.
        AndroidKeyStoreProvider.install()
        val db = DataBase.getInstance(RuntimeEnvironment.getApplication())
        // Tests share the process, so rows from an earlier test would otherwise still be there.
        db.deleteDatabase()
        return db
    }
}
