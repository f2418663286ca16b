/*
 * Returns an Activity's application cast to SelfScheduleApp, throwing IllegalArgumentException
 * when the activity is null.
 */
package com.synelio.selfschedule.ui.common

import android.app.Activity
import com.synelio.selfschedule.ui.SelfScheduleApp

object GlobalAppHandler {

    fun getApplication(activity: Activity?): SelfScheduleApp {
        if(activity == null) {
            throw IllegalArgumentException("Activity must not be null")
        }
        // The cast throws ClassCastException if the application is some other class.
        return activity.application as SelfScheduleApp
    }

}
