/*
 * Shared helpers that DAO subclasses use to run Realm transactions and queries. The synchronous
 * helpers open the default instance, run the write and close the instance. The async helpers pass
 * work to Realm's background transaction and return a Deferred that is completed from inside it.
 * Query lambdas are called on the calling thread to pick the Realm, then called again on the
 * worker thread, where FindAllTransaction or FindFirstTransaction run them and pass out detached
 * copies.
 */
package com.synelio.selfschedule.data.sources.local.dao

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.sources.local.utils.RObjectLiveData
import com.synelio.selfschedule.data.sources.local.utils.RResultLiveData
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class BaseDao {

    fun <T: RealmModel> toLiveObject(data: T): LiveData<T?> {
        return RObjectLiveData(data)
    }

    fun <T: RealmModel> toLiveList(data: RealmResults<T>): LiveData<List<T>> {
        return RResultLiveData(data)
    }

    /**
     * Closing in finally keeps open instances balanced even when the transaction throws.
     */
    fun executeTransaction(transaction: Realm.Transaction) {
        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransaction(transaction)
        } finally {
            realm.close()
        }
    }

    /**
     * The lambda is called only inside the write, so the transaction is built on the thread that
     * runs it.
     */
    fun executeLazyTransaction(transaction: () -> Realm.Transaction) {
        executeTransaction { transaction().execute(it) }
    }

    fun executeTransactionAsync(transaction: Realm.Transaction): Deferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        val realm = Realm.getDefaultInstance()
        // The deferred is completed right after execute returns, before Realm commits. If execute
        // throws, the deferred is left incomplete.
        realm.executeTransactionAsync({
            transaction.execute(it)
            deferred.complete(Unit)
        })
        return deferred
    }

    fun executeLazyTransactionAsync(transaction: () -> Realm.Transaction): Deferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync({
            transaction().execute(it)
            deferred.complete(Unit)
        })
        return deferred
    }

    /**
     * Here query() is called only to reach its Realm. Inside the block it is called again on the
     * worker thread, because a RealmQuery can only run on the thread that created it.
     */
    fun <T: RealmObject> findAllAsync(query: () -> RealmQuery<T>): Deferred<List<T>> {
        val deferred = CompletableDeferred<List<T>>()
        query().realm.executeTransactionAsync({
            FindAllTransaction<T>().also { transaction -> transaction.query = query(); transaction.deferred = deferred }.execute(it)
        })
        return deferred
    }

    fun <T: RealmObject> findFirstAsync(query: () -> RealmQuery<T>): Deferred<T?> {
        val deferred = CompletableDeferred<T?>()
        query().realm.executeTransactionAsync {
            FindFirstTransaction<T>().also { transaction -> transaction.query = query(); transaction.deferred = deferred }.execute(it)
        }
        return deferred
    }
}
