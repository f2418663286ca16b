/*
 * Holds the user's choices of which notification kinds to receive, and Gson reads and writes them
 * as JSON. Any flag may be absent. Equality and hashing both treat a missing flag as false, so
 * null and an explicit false match and give the same hash. isAllStatusSelected checks every flag
 * except milestoneNotifications.
 */
package com.synelio.selfschedule.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NotificationPreferences(

    @Expose
    @SerializedName("dailyEmailSummary")
    var dailyEmailSummary: Boolean?,

    @Expose
    @SerializedName("cannotContactPatient")
    var cannotContactPatient: Boolean?,

    @Expose
    @SerializedName("declinedAtScheduling")
    var declinedAtScheduling: Boolean?,

    @Expose
    @SerializedName("declinedAtAssessment")
    var declinedAtAssessment: Boolean?,

    @Expose
    @SerializedName("declinedDuringOnboarding")
    var declinedDuringOnboarding: Boolean?,

    @Expose
    @SerializedName("assessmentComplete")
    var assessmentComplete: Boolean?,

    @Expose
    @SerializedName("preparingOrder")
    var preparingOrder: Boolean?,

    @Expose
    @SerializedName("onboardingIssue")
    var onboardingIssue: Boolean?,

    @Expose
    @SerializedName("firstOrderSent")
    var firstOrderSent: Boolean?,

    @Expose
    @SerializedName("milestoneNotifications")
    var milestoneNotifications: Boolean?
) {
    // A field not given compares as false
    override fun equals(other: Any?): Boolean {
        // Example: if dailyEmailSummary is null here and false in other, the two count as equal,
        // but null against true does not.
        return (other is NotificationPreferences) &&
                (dailyEmailSummary ?: false) == (other.dailyEmailSummary ?: false) &&
                (cannotContactPatient ?: false) == (other.cannotContactPatient ?: false) &&
                (declinedAtScheduling ?: false) == (other.declinedAtScheduling ?: false) &&
                (declinedAtAssessment ?: false) == (other.declinedAtAssessment ?: false) &&
                (declinedDuringOnboarding ?: false) == (other.declinedDuringOnboarding ?: false) &&
                (assessmentComplete ?: false) == (other.assessmentComplete ?: false) &&
                (preparingOrder ?: false) == (other.preparingOrder ?: false) &&
                (onboardingIssue ?: false) == (other.onboardingIssue ?: false) &&
                (firstOrderSent ?: false) == (other.firstOrderSent ?: false) &&
                (milestoneNotifications ?: false) == (other.milestoneNotifications ?: false)
    }

    /**
     * Folds nulls to false the same way equals does, so equal objects get equal hashes. It starts
     * from the first flag, then multiplies by 31 before adding each next one.
     */
    override fun hashCode(): Int {
        var result = (dailyEmailSummary ?: false).hashCode()
        result = 31 * result + (cannotContactPatient ?: false).hashCode()
        result = 31 * result + (declinedAtScheduling ?: false).hashCode()
        result = 31 * result + (declinedAtAssessment ?: false).hashCode()
        result = 31 * result + (declinedDuringOnboarding ?: false).hashCode()
        result = 31 * result + (assessmentComplete ?: false).hashCode()
        result = 31 * result + (preparingOrder ?: false).hashCode()
        result = 31 * result + (onboardingIssue ?: false).hashCode()
        result = 31 * result + (firstOrderSent ?: false).hashCode()
        result = 31 * result + (milestoneNotifications ?: false).hashCode()
        return result
    }

    /**
     * True only when each of the nine status flags is true. A null flag counts as not selected,
     * and milestoneNotifications is not checked.
     */
    fun isAllStatusSelected(): Boolean =
        dailyEmailSummary == true &&
                cannotContactPatient == true &&
                declinedAtScheduling == true &&
                declinedAtAssessment == true &&
                declinedDuringOnboarding == true &&
                assessmentComplete == true &&
                preparingOrder == true &&
                onboardingIssue == true &&
                firstOrderSent == true
}
