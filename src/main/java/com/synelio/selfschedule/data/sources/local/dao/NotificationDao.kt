/*
 * Persists notifications and their metadata record in the default Realm. Writes go through the
 * BaseDao transaction helpers. Reads come back either as Deferred values or as LiveData wrapped
 * around asynchronous Realm queries. Notifications and metadata are written by separate calls but
 * are deleted together in one transaction.
 */
package com.synelio.selfschedule.data.sources.local.dao

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.models.local.NotificationsMetadata
import io.realm.Realm
import io.realm.Sort
import kotlinx.coroutines.Deferred

class NotificationDao: BaseDao() {
    fun insertNotification (notifications: List<Notification>) {
        executeTransaction(Realm.Transaction {
            // Upserts by primary key: a stored notification with the same key is overwritten, and
            // any other is added.
            it.insertOrUpdate(notifications)
        })
    }

    fun updateNotificationsMetadata(metadata: NotificationsMetadata) {
        executeTransaction(Realm.Transaction {
            it.copyToRealmOrUpdate(metadata)
        })
    }

    fun readAllNotificationsAsync(): Deferred<Unit?> {
        return executeLazyTransactionAsync {
            // Selects only unseen notifications and sets each one to seen inside this write
            // transaction, so every flag change is committed together or not at all.
            Realm.Transaction { realm ->
                val result = realm.where(Notification::class.java)
                    .equalTo(Notification.SEEN, false).findAll()
                result.forEach {
                    it.seen = true
                }
                realm.insertOrUpdate(result)
            }
        }
    }

    fun getNotificationsMetadataAsync(): Deferred<NotificationsMetadata?> {
        return findFirstAsync {
            Realm.getDefaultInstance().where(NotificationsMetadata::class.java)
        }
    }

    fun deleteAllDataAsync(): Deferred<Unit?> {
        return executeLazyTransactionAsync {
            Realm.Transaction { realm ->
                realm.delete(Notification::class.java)
                // Both types are cleared in the same transaction, so metadata never outlives its
                // notifications after this call.
                realm.delete(NotificationsMetadata::class.java)
            }
        }
    }

    fun loadNotificationsLiveData(): LiveData<List<Notification>> {
        val results =
            Realm.getDefaultInstance().where(Notification::class.java)
                .sort(Notification.TIMESTAMP, Sort.DESCENDING).findAllAsync()
        return toLiveList(results)
    }

}
