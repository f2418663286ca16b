/*
 * Groups patients under one optional status, with a separately supplied count.
 */
package com.synelio.selfschedule.data.models.local

data class PatientCategory(val status:PatientStatus?, val count:Int, val patients:List<Patient>)
