/*
 * Holds one string key and optional value so a map can be kept in a Realm list.
 */
package com.synelio.selfschedule.data.models.local

import io.realm.RealmObject

@Suppress("MemberVisibilityCanBePrivate")
open class MapEntry : RealmObject() {
    var key: String = ""
    var value: String? = null
}
