/*
 * Declares the app's REST calls for Retrofit. Each method maps to one endpoint and returns a
 * Deferred of Resource, which a call adapter registered on the Retrofit instance must supply.
 * Callers await the result in a coroutine. Sign-in, registration, partner email and password
 * recovery calls send no Authorization header. Profile, message, patient, notification, time-slot
 * and referral calls send the login token in that header. POST methods send form-encoded fields in
 * the body, and GET methods put their values in the query string.
 */
package com.synelio.selfschedule.data.sources.remote.config

import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.remote.ResponseChangeEmail
import com.synelio.selfschedule.data.models.remote.ResponseChangePassword
import com.synelio.selfschedule.data.models.remote.ResponseDeviceToken
import com.synelio.selfschedule.data.models.remote.ResponseForgotPassword
import com.synelio.selfschedule.data.models.remote.ResponseLogin
import com.synelio.selfschedule.data.models.remote.ResponseNotificationPreferences
import com.synelio.selfschedule.data.models.remote.ResponseNotifications
import com.synelio.selfschedule.data.models.remote.ResponsePatientsStatus
import com.synelio.selfschedule.data.models.remote.ResponseRegister
import com.synelio.selfschedule.data.models.remote.ResponseSendMessage
import com.synelio.selfschedule.data.models.remote.ResponseSendNewPassword
import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots
import com.synelio.selfschedule.data.models.remote.ResponseUpdateProfile
import com.synelio.selfschedule.data.models.remote.ResponseVerifyToken
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.services.model.ResponseForgotPasswordToken
import com.synelio.selfschedule.services.model.ResponsePartnerEmail
import com.synelio.selfschedule.services.model.ResponsePatientReferral
import com.synelio.selfschedule.services.model.ResponseResendVerificationEmail
import com.synelio.selfschedule.services.model.ResponseUpdatePatient
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The app's REST API; the login token travels in the [AUTH_HEADER] header. */
interface ApiService {

    /**
     * Email and password travel as form fields in the request body, not in the URL. No
     * Authorization header is sent.
     */
    @FormUrlEncoded
    @POST("login")
    fun postLoginAsync(
        @Field("email") email: String,
        @Field("password") password: String,
    ): Deferred<Resource<ResponseLogin>>

    /**
     * Looks up an email without a login token. ResponsePartnerEmail carries an optional identity
     * provider with a friendly name and link.
     */
    @FormUrlEncoded
    @POST("partner-email")
    fun postPartnerEmailAsync(@Field("email") email: String): Deferred<Resource<ResponsePartnerEmail>>

    /**
     * When callers omit os, Kotlin fills in AppConstants.OS_ANDROID, so the field is always sent.
     */
    @FormUrlEncoded
    @POST("device-token")
    fun postDeviceTokenAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Field("deviceToken") deviceToken: String,
        @Field("os") os: String = AppConstants.OS_ANDROID,
    ): Deferred<Resource<ResponseDeviceToken>>

    /**
     * Creates an account from an email and password, without an Authorization header.
     */
    @FormUrlEncoded
    @POST("register")
    fun postRegisterAsync(
        @Field("email") email: String,
        @Field("password") password: String,
    ): Deferred<Resource<ResponseRegister>>

    /**
     * Asks for the verification email again for the given address, again without a token.
     */
    @FormUrlEncoded
    @POST("register/resend")
    fun postResendVerificationEmailAsync(@Field("email") email: String): Deferred<Resource<ResponseResendVerificationEmail>>

    /**
     * Sends the token as a form field in the body, not as a header.
     */
    @FormUrlEncoded
    @POST("verify-email")
    fun postVerifyTokenAsync(@Field("token") token: String): Deferred<Resource<ResponseVerifyToken>>

    /**
     * Takes only the email. The verify and reset calls below take a token field instead.
     */
    @FormUrlEncoded
    @POST("forgot-password")
    fun postForgotPasswordAsync(@Field("email") email: String): Deferred<Resource<ResponseForgotPassword>>

    @FormUrlEncoded
    @POST("forgot-password/verify")
    fun verifyForgotPasswordTokenAsync(@Field("token") token: String): Deferred<Resource<ResponseForgotPasswordToken>>

    /**
     * Posts the token together with the new password, both as form fields.
     */
    @FormUrlEncoded
    @POST("forgot-password/reset")
    fun postNewPasswordAsync(
        @Field("token") token: String,
        @Field("password") password: String,
    ): Deferred<Resource<ResponseSendNewPassword>>

    @FormUrlEncoded
    @POST("profile")
    fun postProfileAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Field("firstName") firstName: String?,
        @Field("lastName") lastName: String?,
        @Field("phone") phone: String?,
        @Field("phoneExtension") phoneExtension: String?,
        @Field("company") company: String?,
        @Field("title") title: String?,
    ): Deferred<Resource<ResponseUpdateProfile>>

    /**
     * The new email is sent as a form field, and the header parameter fills Authorization.
     */
    @FormUrlEncoded
    @POST("change-email")
    fun postChangeEmailAsync(
        @Header(AUTH_HEADER) token: String,
        @Field("email") email: String,
    ): Deferred<Resource<ResponseChangeEmail>>

    /**
     * Same fields and response type as change-email.
     */
    @FormUrlEncoded
    @POST("change-email/resend")
    fun postResendEmailAsync(
        @Header(AUTH_HEADER) token: String,
        @Field("email") email: String,
    ): Deferred<Resource<ResponseChangeEmail>>

    /**
     * Both the current and the new password go in the form body.
     */
    @FormUrlEncoded
    @POST("change-password")
    fun postChangePasswordAsync(
        @Header(AUTH_HEADER) token: String,
        @Field("currentPassword") currentPassword: String,
        @Field("newPassword") newPassword: String,
    ): Deferred<Resource<ResponseChangePassword>>

    /**
     * Subject and message are required, non-null form fields.
     */
    @FormUrlEncoded
    @POST("message")
    fun postMessageAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Field("subject") subject: String,
        @Field("message") message: String,
    ): Deferred<Resource<ResponseSendMessage>>

    /**
     * The Long timestamp is written in decimal as a query parameter of the GET request.
     */
    @GET("patients")
    fun getPatientsStatusAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Query("timestamp") timeStamp: Long,
    ): Deferred<Resource<ResponsePatientsStatus>>

    /**
     * The guid is passed as a query parameter. The response is a single Patient rather than a
     * response wrapper.
     */
    @GET("patient")
    fun getPatientByGuidAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Query("guid") patientGuid: String,
    ): Deferred<Resource<Patient>>

    /**
     * Takes a timestamp query parameter, as getPatientsStatusAsync does.
     */
    @GET("notifications")
    fun getNotificationsAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Query("timestamp") timeStamp: Long,
    ): Deferred<Resource<ResponseNotifications>>

    /**
     * Reads the current preferences as a NotificationPreferences object.
     */
    @GET("notification-preferences")
    fun getNotificationPrefsAsync(@Header(AUTH_HEADER) loginToken: String): Deferred<Resource<NotificationPreferences>>

    /**
     * Each preference is sent as its own Int form field. All ten are required, so each update
     * sends the full set.
     */
    @FormUrlEncoded
    @POST("notification-preferences")
    fun postNotificationPrefsAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Field("dailyEmailSummary") dailyEmailSummary: Int,
        @Field("cannotContactPatient") cannotContactPatient: Int,
        @Field("declinedAtScheduling") declinedAtScheduling: Int,
        @Field("declinedAtAssessment") declinedAtAssessment: Int,
        @Field("declinedDuringOnboarding") declinedDuringOnboarding: Int,
        @Field("assessmentComplete") assessmentComplete: Int,
        @Field("preparingOrder") preparingOrder: Int,
        @Field("onboardingIssue") onboardingIssue: Int,
        @Field("firstOrderSent") firstOrderSent: Int,
        @Field("milestoneNotifications") milestoneNotifications: Int,
    ): Deferred<Resource<ResponseNotificationPreferences>>

    /** The callers pass the patient's address and ZIP code. */
    @GET("time-slots")
    fun getTimeSlotsAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Query("address") address: String?,
        @Query("zipCode") zipCode: String?,
    ): Deferred<Resource<ResponseTimeSlots>>

    /** A referral with an in-home assessment in the slot [timeStart]..[timeEnd]. */
    @FormUrlEncoded
    @POST("referral")
    fun postPatientDataAsync(
        @Header(AUTH_HEADER) token: String,
        @Field("firstName") firstName: String?,
        @Field("lastName") lastName: String?,
        @Field("phone") phone: String?,
        @Field("address") address: String?,
        @Field("additionalAddressInfo") additionalAddressInfo: String?,
        @Field("zipCode") zipCode: String?,
        @Field("street") street: String?,
        @Field("city") city: String?,
        @Field("state") state: String?,
        @Field("stateCode") stateCode: String?,
        @Field("timeStart") timeStart: String?,
        @Field("timeEnd") timeEnd: String?,
    ): Deferred<Resource<ResponsePatientReferral>>

    /** A referral for a phone call. */
    @FormUrlEncoded
    @POST("referral/phone")
    fun postPatientDataForCallAsync(
        @Header(AUTH_HEADER) token: String,
        @Field("firstName") firstName: String?,
        @Field("lastName") lastName: String?,
        @Field("phone") phone: String?,
        @Field("address") address: String?,
        @Field("additionalAddressInfo") additionalAddressInfo: String?,
        @Field("zipCode") zipCode: String?,
        @Field("street") street: String?,
        @Field("city") city: String?,
        @Field("state") state: String?,
        @Field("stateCode") stateCode: String?,
        @Field("dateOfBirth") dateOfBirth: String,
        @Field("ssn") ssn: String?,
        @Field("medications") medications: String?,
        @Field("notes") notes: String?,
    ): Deferred<Resource<ResponsePatientReferral>>

    /**
     * Sends userSfid under the form name sfid and lastDigitsSSN under ssn. Unlike the referral
     * calls, every field here is non-null, so all of them are always sent.
     */
    @FormUrlEncoded
    @POST("referral/update")
    fun postPatientDataUpdateAsync(
        @Header(AUTH_HEADER) loginToken: String,
        @Field("sfid") userSfid: String,
        @Field("dateOfBirth") dateOfBirth: String,
        @Field("ssn") lastDigitsSSN: String,
        @Field("medications") medications: String,
        @Field("notes") notes: String,
    ): Deferred<Resource<ResponseUpdatePatient>>

    companion object {
        // Must be a compile-time const, because annotation arguments such as @Header accept only
        // constant values.
        const val AUTH_HEADER = "Authorization"
    }
}
