/*
 * Runs the preset query in a Realm transaction and completes deferred with a detached copy of the
 * first match, or null when nothing matches.
 */
package com.synelio.selfschedule.data.sources.local.dao

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import kotlinx.coroutines.CompletableDeferred

class FindFirstTransaction<T: RealmObject>: Realm.Transaction {
    lateinit var query: RealmQuery<T>
    lateinit var deferred: CompletableDeferred<T?>

    override fun execute(realm: Realm) {
        val first = query.findFirst()
        if(first == null) {
            deferred.complete(null)
        } else {
            deferred.complete(realm.copyFromRealm(first))
        }

    }
}
