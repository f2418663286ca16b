package com.synelio.selfschedule.data.sources.local.utils

import androidx.lifecycle.LiveData
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

// Follows Realm results (also from findAllAsync): the current list after each load or change
class RResultLiveData<T : RealmModel>(private val data: RealmResults<T>) : LiveData<List<T>>() {

    private val listener = RealmChangeListener<RealmResults<T>> { value = it }

    override fun onActive() {
        if (data.isLoaded) {
            value = data
        }
        data.addChangeListener(listener)
    }

    override fun onInactive() {
        data.removeChangeListener(listener)
    }
}
