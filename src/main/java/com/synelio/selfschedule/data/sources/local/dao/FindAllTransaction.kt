/*
 * Runs the preset query inside a Realm transaction and completes deferred with detached copies of
 * every match; assign both fields before execute.
 */
package com.synelio.selfschedule.data.sources.local.dao

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import kotlinx.coroutines.CompletableDeferred

class FindAllTransaction<T: RealmObject>: Realm.Transaction {
    lateinit var query: RealmQuery<T>
    lateinit var deferred: CompletableDeferred<List<T>>

    override fun execute(realm: Realm) {
        val results = query.findAll()
        // Unmanaged copies stay usable after the worker Realm closes.
        deferred.complete(realm.copyFromRealm(results))
    }
}
