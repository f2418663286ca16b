package com.synelio.selfschedule.data.sources.local.utils

import androidx.lifecycle.LiveData
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmObject

// Follows a Realm object (also one from findFirstAsync): null while it is not there
class RObjectLiveData<T : RealmModel>(private val data: T) : LiveData<T?>() {

    private val listener = RealmChangeListener<T> { update(it) }

    /**
     * Publishes null once isValid turns false, for example after the object is deleted or its
     * Realm is closed. Setting value requires the main thread.
     */
    private fun update(obj: T) {
        value = if (RealmObject.isValid(obj)) obj else null
    }

    /**
     * An async result that is not loaded yet is skipped here, and the listener publishes it once
     * loading finishes.
     */
    override fun onActive() {
        if (RealmObject.isLoaded(data)) {
            update(data)
        }
        RealmObject.addChangeListener(data, listener)
    }

    /**
     * Removing the listener stops updates while nothing observes, and onActive adds it again.
     */
    override fun onInactive() {
        RealmObject.removeChangeListener(data, listener)
    }
}
