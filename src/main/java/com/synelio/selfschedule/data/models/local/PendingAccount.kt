/*
 * Realm record holding an email and password, both null until set.
 */
package com.synelio.selfschedule.data.models.local

import io.realm.RealmObject

open class PendingAccount : RealmObject(){
    var email: String? = null
    var password: String? = null

}
