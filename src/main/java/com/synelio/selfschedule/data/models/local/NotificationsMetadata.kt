/*
 * Keeps one Realm row, id 1 by default, with a Long for the last notifications update.
 */
package com.synelio.selfschedule.data.models.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class NotificationsMetadata : RealmObject() {
    @PrimaryKey
    var id: Int = 1
    var lastNotificationsUpdate: Long = 0
}
