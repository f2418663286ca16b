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
    // milestoneNotifications is not part of the comparison
    override fun equals(other: Any?): Boolean {
        return (other is NotificationPreferences) &&
                (dailyEmailSummary ?: false) == other.dailyEmailSummary &&
                (cannotContactPatient ?: false) == other.cannotContactPatient &&
                (declinedAtScheduling ?: false) == other.declinedAtScheduling &&
                (declinedAtAssessment ?: false) == other.declinedAtAssessment &&
                (declinedDuringOnboarding ?: false) == other.declinedDuringOnboarding &&
                (assessmentComplete ?: false) == other.assessmentComplete &&
                (preparingOrder ?: false) == other.preparingOrder &&
                (onboardingIssue ?: false) == other.onboardingIssue &&
                (firstOrderSent ?: false) == other.firstOrderSent
    }

    override fun hashCode(): Int {
        var result = dailyEmailSummary?.hashCode() ?: 0
        result = 31 * result + (cannotContactPatient?.hashCode() ?: 0)
        result = 31 * result + (declinedAtScheduling?.hashCode() ?: 0)
        result = 31 * result + (declinedAtAssessment?.hashCode() ?: 0)
        result = 31 * result + (declinedDuringOnboarding?.hashCode() ?: 0)
        result = 31 * result + (assessmentComplete?.hashCode() ?: 0)
        result = 31 * result + (preparingOrder?.hashCode() ?: 0)
        result = 31 * result + (onboardingIssue?.hashCode() ?: 0)
        result = 31 * result + (firstOrderSent?.hashCode() ?: 0)
        result = 31 * result + (milestoneNotifications?.hashCode() ?: 0)
        return result
    }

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
