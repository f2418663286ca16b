/*
 * Keeps the user record in the default Realm, writing through the BaseDao transaction helpers. The
 * record can be read as LiveData or as a Deferred value, and cleared by either a
 * Deferred-returning call or a plain call.
 */
package com.synelio.selfschedule.data.sources.local.dao

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.User
import io.realm.Realm
import kotlinx.coroutines.Deferred

class UserDao: BaseDao() {
    fun insertUser (user: User) {
        executeTransaction(Realm.Transaction {
            it.insertOrUpdate(user)
        })
    }

    fun loadUserLiveData(): LiveData<User?> {
        val result = Realm.getDefaultInstance()
            .where(User::class.java).findFirstAsync()
        return toLiveObject(result)
    }

    fun getUserAsync(): Deferred<User?> {
        return findFirstAsync {
            Realm.getDefaultInstance().where(User::class.java)
        }
    }

    fun deleteAllDataAsync(): Deferred<Unit?> {
        return executeLazyTransactionAsync {
            Realm.Transaction {
                it.delete(User::class.java)
            }
        }
    }

    fun deleteAllData() {
        return executeLazyTransaction {
            Realm.Transaction {
                it.delete(User::class.java)
            }
        }
    }
}
