/*
 * Reads and writes LoginData records through BaseDao's helpers, with blocking and Deferred
 * variants for insert and delete.
 */
package com.synelio.selfschedule.data.sources.local.dao

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.LoginData
import io.realm.Realm
import kotlinx.coroutines.Deferred

class LoginDataDao: BaseDao() {
    fun insert(item: LoginData) {
        // insertOrUpdate overwrites a stored object that shares a primary key rather than adding a
        // second one.
        return executeTransaction { it.insertOrUpdate(item) }
    }

    fun insertAsync(item: LoginData): Deferred<Unit> {
        return executeTransactionAsync { it.insertOrUpdate(item) }
    }

    /**
     * Yields a detached copy of the first LoginData, or null when none is stored.
     */
    fun getAsync(): Deferred<LoginData?> {
        return findFirstAsync {
            Realm.getDefaultInstance().where(LoginData::class.java)
        }
    }

    fun loadAsLiveData(): LiveData<LoginData?> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(LoginData::class.java)
        // findFirstAsync returns at once with an object that is filled in later; toLiveObject
        // wraps it for observers.
        val data = query.findFirstAsync()
        return toLiveObject(data)
    }

    fun deleteAllData() {
        // Removes every LoginData row; the Realm.Transaction is built only once the write has
        // started.
        return executeLazyTransaction { Realm.Transaction { it.delete(LoginData::class.java) } }
    }

    fun deleteAllDataAsync(): Deferred<Unit> {
        return executeLazyTransactionAsync { Realm.Transaction { it.delete(LoginData::class.java) } }
    }
}
