// Stand-in for the app's REST server (not available): an okhttp3 MockWebServer dispatcher over in-memory state.
// Every answer is computed from the requests it has had. Paths, verbs and fields are those of
// data.sources.remote.config.ApiService; the login token comes in the "Authorization" header.
package com.synelio.selfschedule.backend

import com.google.gson.Gson
import com.synelio.selfschedule.tools.serverDateFormat
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend(
    private val servedZipCodes: Set<String> = setOf("10001"),
    private val identityProviders: Map<String, IdentityProvider> = emptyMap(),
) {

    class IdentityProvider(val friendlyName: String, val idpLink: String)
    class Mail(val to: String, val subject: String, val body: String, val link: String?)

    private class Account(val id: Int, var email: String, var password: String) {
        val sfid = "USR-%05d".format(id)
        var verified = false
        var emailPending: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var phone: String? = null
        var phoneExtension: String? = null
        var company: String? = null
        var title: String? = null
        var deviceToken: String? = null
        var os: String? = null
        val prefs = PREFS.associateWithTo(mutableMapOf()) { true }
    }

    private class PatientRecord(val guid: String, val owner: Account, val referral: MutableMap<String, Any?>) {
        val name get() = "${referral["firstName"]} ${referral["lastName"]}"
        var status: Map<String, Any?>? = null
        var subStatus: Map<String, Any?>? = null
        val details = linkedMapOf<String, Pair<String, String>>() // name -> (type, value)
        val history = mutableListOf<Map<String, Any?>>()
        var changed = 0L
    }

    private class NotificationRecord(val id: Long, val owner: Account, val json: Map<String, Any?>, val changed: Long)

    private val server = MockWebServer()
    private val gson = Gson()
    private val accounts = mutableListOf<Account>()
    private val loginTokens = mutableMapOf<String, Account>()
    private val verifyTokens = mutableMapOf<String, Pair<Account, String>>()
    private val resetTokens = mutableMapOf<String, Account>()
    private val patients = mutableListOf<PatientRecord>()
    private val notifications = mutableListOf<NotificationRecord>()
    private val bookedSlots = mutableSetOf<String>()
    private val mails = mutableListOf<Mail>()
    private var clock = 0L
    private var lastId = 0

    /** Starts the server on 127.0.0.1 and returns the API's base URL. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/api/"
    }

    fun shutdown() = server.shutdown()

    /** The mails sent so far (verification and reset links, messages to support). */
    val outbox: List<Mail>
        @Synchronized get() = mails.toList()

    /** Adds a verified account and returns a login token for it. */
    @Synchronized
    fun seedAccount(email: String, password: String, firstName: String? = null, lastName: String? = null): String {
        val account = Account(++lastId, email, password)
        account.verified = true
        account.firstName = firstName
        account.lastName = lastName
        accounts += account
        return newToken().also { loginTokens[it] = account }
    }

    /**
     * The pharmacy's side: moves a patient to [status] with a current [subStatus] (the status's own name unless given),
     * adding history and a notification for the referring user.
     */
    @Synchronized
    fun moveStatus(patientGuid: String, status: String, subStatus: String = status) {
        val patient = patients.first { it.guid == patientGuid }
        setStatus(patient, status, subStatus)
        val id = notifications.size + 1L
        val body = "${patient.name}: $status" + (if (subStatus != status) " ($subStatus)" else "")
        notifications += NotificationRecord(
            id, patient.owner, mapOf(
                "id" to id, "title" to "Patient status update", "body" to body, "type" to "patient",
                "timestamp" to serverDateFormat().format(Date()), "payload" to mapOf("guid" to patient.guid),
            ), patient.changed
        )
    }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse = try {
        route(request)
    } catch (e: RuntimeException) {
        error(500, 50000, e.message ?: "Server error")
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val form = if (request.method == "POST") "http://form/?${request.body.readUtf8()}".toHttpUrl() else url
        val p = { name: String -> form.queryParameter(name).orEmpty() }
        val call = "${request.method} ${url.encodedPath.removePrefix("/api/")}"
        when (call) {
            "POST login" -> return login(p("email"), p("password"))
            "POST partner-email" -> return ok(
                "identityProvider" to identityProviders[p("email").substringAfter('@').lowercase()]
                    ?.let { mapOf("friendlyName" to it.friendlyName, "idpLink" to it.idpLink) }
            )
            "POST register" -> return register(p("email"), p("password"))
            "POST register/resend" -> {
                val account = findAccount(p("email")) ?: return noAccount()
                if (account.verified) return error(409, 40902, "This e-mail address is already verified")
                sendVerification(account, account.email)
                return ok("success" to true)
            }
            "POST verify-email" -> return verifyEmail(p("token"))
            "POST forgot-password" -> {
                val account = findAccount(p("email")) ?: return noAccount()
                val token = newToken().also { resetTokens[it] = account }
                val link = "$LINK_BASE/forgot-password/reset/$token"
                mails += Mail(account.email, "Reset your password", "Open $link to choose a new password.", link)
                return ok("success" to true, "message" to "We sent a link to reset your password to ${account.email}")
            }
            "POST forgot-password/verify" -> {
                val account = resetTokens[p("token")] ?: return invalidLink()
                return ok("success" to true, "email" to account.email)
            }
            "POST forgot-password/reset" -> {
                val account = resetTokens[p("token")] ?: return invalidLink()
                passwordError(p("password"))?.let { return error(422, 42201, it) }
                resetTokens.values.removeAll { it == account }
                account.password = p("password")
                account.verified = true
                return ok("success" to true, "token" to newToken().also { loginTokens[it] = account })
            }
        }
        val account = loginTokens[request.getHeader("Authorization")]
            ?: return error(401, 40100, "Your session has expired, please log in again")
        return when (call) {
            "POST device-token" -> {
                if (p("deviceToken").isEmpty()) return error(422, 42201, "The device token is missing")
                account.deviceToken = p("deviceToken")
                account.os = p("os")
                ok("success" to true, "user" to userJson(account))
            }
            "POST profile" -> updateProfile(account, p)
            "POST change-email" -> changeEmail(account, p("email"))
            "POST change-email/resend" -> {
                if (account.emailPending == null || !account.emailPending.equals(p("email"), true)) {
                    return error(422, 42201, "There is no pending change to this e-mail address",
                        mapOf("email" to listOf("There is no pending change to this e-mail address")))
                }
                sendVerification(account, account.emailPending!!)
                ok("success" to true, "message" to "We sent a verification link to ${account.emailPending}")
            }
            "POST change-password" -> {
                if (account.password != p("currentPassword")) {
                    return error(422, 42202, "The current password is incorrect")
                }
                passwordError(p("newPassword"))?.let { return error(422, 42201, it) }
                account.password = p("newPassword")
                ok("success" to true, "token" to newToken().also { loginTokens[it] = account })
            }
            "POST message" -> {
                if (p("subject").isEmpty() || p("message").isEmpty()) {
                    return error(422, 42201, "Enter a subject and a message")
                }
                mails += Mail(SUPPORT_EMAIL, p("subject"), "From ${account.email}:\n${p("message")}", null)
                ok("success" to true, "user" to userJson(account))
            }
            "GET patients" -> {
                val since = url.queryParameter("timestamp")?.toLongOrNull() ?: 0L
                ok(
                    "patients" to patients.filter { it.owner == account && it.changed > since }.map(::patientJson),
                    "timestamp" to now(),
                )
            }
            "GET patient" -> patients.find { it.owner == account && it.guid == url.queryParameter("guid") }
                ?.let { json(200, patientJson(it)) } ?: error(404, 40403, "There is no such patient")
            "GET notifications" -> {
                val since = url.queryParameter("timestamp")?.toLongOrNull() ?: 0L
                ok(
                    "notifications" to notifications.filter { it.owner == account && it.changed > since }.map { it.json },
                    "timestamp" to now(),
                )
            }
            "GET notification-preferences" -> json(200, account.prefs)
            "POST notification-preferences" -> {
                PREFS.forEach { account.prefs[it] = p(it) == "1" }
                ok("success" to true, "notifications" to account.prefs)
            }
            "GET time-slots" -> timeSlots(url.queryParameter("zipCode")?.trim().orEmpty())
            "POST referral" -> referInHome(account, p)
            "POST referral/phone" -> referForCall(account, p)
            "POST referral/update" -> updateReferral(account, p)
            else -> error(404, 40400, "Not found")
        }
    }

    private fun login(email: String, password: String): MockResponse {
        val account = findAccount(email)
        if (account == null || account.password != password) {
            return error(401, 40101, "The e-mail or the password is incorrect")
        }
        if (!account.verified) return error(401, 40121, "Please verify your e-mail address first")
        return ok("user" to userJson(account), "token" to newToken().also { loginTokens[it] = account })
    }

    private fun register(email: String, password: String): MockResponse {
        emailError(email)?.let { return it }
        passwordError(password)?.let { return error(422, 42201, it) }
        val account = Account(++lastId, email, password)
        accounts += account
        sendVerification(account, email)
        return ok("success" to true)
    }

    private fun verifyEmail(token: String): MockResponse {
        val (account, email) = verifyTokens.remove(token) ?: return invalidLink()
        if (!email.equals(account.email, true)) {
            if (!email.equals(account.emailPending, true)) return invalidLink()
            account.email = email
            account.emailPending = null
        }
        account.verified = true
        return ok(
            "success" to true, "user" to userJson(account), "message" to "Your e-mail address is verified",
            "token" to newToken().also { loginTokens[it] = account },
        )
    }

    private fun updateProfile(account: Account, p: (String) -> String): MockResponse {
        val fields = mutableMapOf<String, List<String>>()
        if (p("firstName").isEmpty()) fields["firstName"] = listOf("Enter your first name")
        if (p("lastName").isEmpty()) fields["lastName"] = listOf("Enter your last name")
        if (p("phone").isNotEmpty() && p("phone").count { it.isDigit() } != PHONE_DIGITS) {
            fields["phone"] = listOf("Enter a valid phone number")
        }
        if (fields.isNotEmpty()) return error(422, 42201, "Please correct your profile", fields)
        account.firstName = p("firstName")
        account.lastName = p("lastName")
        account.phone = p("phone").filter { it.isDigit() }
        account.phoneExtension = p("phoneExtension")
        account.company = p("company")
        account.title = p("title")
        return ok("success" to true, "user" to userJson(account))
    }

    private fun changeEmail(account: Account, email: String): MockResponse {
        if (email.equals(account.email, true)) {
            return error(422, 42201, "This is your current e-mail address",
                mapOf("email" to listOf("This is your current e-mail address")))
        }
        emailError(email)?.let { return it }
        account.emailPending = email
        sendVerification(account, email)
        return ok("success" to true, "message" to "We sent a verification link to $email")
    }

    private fun timeSlots(zipCode: String): MockResponse {
        if (zipCode.isEmpty()) {
            return error(422, 42201, "Enter the patient's address")
        }
        val slots = freeSlots(zipCode)
        if (zipCode in servedZipCodes && slots.isNotEmpty()) {
            return ok("type" to "in-home", "count" to slots.size, "slots" to slots)
        }
        val alert = mapOf(
            "title" to "Phone assessment",
            "message" to if (zipCode in servedZipCodes) "There is no free in-home assessment in the next days; " +
                "the pharmacy will call the patient." else "In-home assessments are not available at this address; " +
                "the pharmacy will call the patient.",
        )
        return ok("type" to "phone", "count" to slots.size, "alertIfPhone" to alert, "slots" to slots)
    }

    private fun freeSlots(zipCode: String): List<Map<String, Any?>> {
        val format = serverDateFormat()
        val hours = SimpleDateFormat("h:mm a", Locale.US)
        val day = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val slots = mutableListOf<Map<String, Any?>>()
        repeat(SLOT_DAYS) {
            for (hour in SLOT_HOURS) {
                val start = (day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hour) }.time
                val end = Date(start.time + SLOT_LENGTH_MS)
                if ("$zipCode ${format.format(start)}" !in bookedSlots) {
                    slots += mapOf(
                        "start" to format.format(start), "end" to format.format(end),
                        "dailyInterval" to "${hours.format(start)} - ${hours.format(end)}",
                    )
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return slots
    }

    private fun referInHome(account: Account, p: (String) -> String): MockResponse {
        patientFieldsError(p)?.let { return it }
        val zipCode = p("zipCode")
        if (freeSlots(zipCode).none { it["start"] == p("timeStart") }) {
            return error(409, 40903, "This time slot is no longer available, please choose another one")
        }
        bookedSlots += "$zipCode ${p("timeStart")}"
        val patient = newPatient(account, p, ASSESSMENT_SCHEDULED, "Scheduled")
        patient.details["Assessment"] = DATE to p("timeStart")
        return ok(
            "success" to true, "referral" to patient.referral,
            "event" to eventJson(account, patient, "in-home", "In-home assessment", p("timeStart"), p("timeEnd")),
        )
    }

    private fun referForCall(account: Account, p: (String) -> String): MockResponse {
        patientFieldsError(p)?.let { return it }
        ssnError(p("ssn"))?.let { return it }
        val patient = newPatient(account, p, AWAITING_SCHEDULING, "Awaiting Call")
        updateExtraInfo(patient, p("dateOfBirth"), p("ssn"), p("medications"), p("notes"))
        val start = serverDateFormat().format(Date())
        return ok(
            "success" to true, "referral" to patient.referral,
            "event" to eventJson(account, patient, "phone", "Phone assessment", start, null),
        )
    }

    private fun updateReferral(account: Account, p: (String) -> String): MockResponse {
        val patient = patients.find { it.owner == account && it.referral["sfid"] == p("sfid") }
            ?: return error(404, 40404, "There is no such referral")
        ssnError(p("ssn"))?.let { return it }
        updateExtraInfo(patient, p("dateOfBirth"), p("ssn"), p("medications"), p("notes"))
        patient.changed = tick()
        return ok("success" to true, "referral" to patient.referral)
    }

    /** A referred patient in [status], whose first sub-status names how it came in: its [schedulingStatus]. */
    private fun newPatient(account: Account, p: (String) -> String, status: String, schedulingStatus: String): PatientRecord {
        val sfid = "REF-%05d".format(patients.size + 1)
        val referral = mutableMapOf<String, Any?>(
            "sfid" to sfid, "firstName" to p("firstName"), "lastName" to p("lastName"),
            "name" to "${p("firstName")} ${p("lastName")}", "phone" to p("phone"), "address" to p("address"),
            "street" to p("street"), "city" to p("city"), "state" to p("state"), "zipCode" to p("zipCode"),
            "company" to account.company, "status" to "New", "schedulingStatus" to schedulingStatus,
            "source" to "SelfSchedule app",
        )
        val patient = PatientRecord(UUID.randomUUID().toString(), account, referral)
        patient.details["Phone"] = PHONE to p("phone")
        patient.details["Address"] = TEXT to listOf(p("address"), p("additionalAddressInfo"))
            .filter { it.isNotEmpty() }.joinToString(", ")
        setStatus(patient, status, schedulingStatus)
        patients += patient
        return patient
    }

    private fun updateExtraInfo(patient: PatientRecord, dateOfBirth: String, ssn: String, meds: String, notes: String) {
        val r = patient.referral
        if (dateOfBirth.isNotEmpty()) r["dateOfBirth"] = dateOfBirth.also { patient.details["Date of birth"] = DATE to it }
        if (ssn.isNotEmpty()) r["ssn"] = ssn
        if (meds.isNotEmpty()) {
            r["numberOfMeds"] = meds.toIntOrNull() ?: meds
            patient.details["Medications"] = TEXT to meds
        }
        if (notes.isNotEmpty()) r["notes"] = notes.also { patient.details["Notes"] = TEXT to it }
    }

    private fun setStatus(patient: PatientRecord, status: String, subStatus: String) {
        val createdAt = serverDateFormat().format(Date())
        patient.status = mapOf("name" to status, "createdAt" to createdAt, "color" to STATUS_COLORS[status])
        patient.subStatus = mapOf("name" to subStatus, "createdAt" to createdAt, "color" to STATUS_COLORS[status])
        patient.history += mapOf(
            "statusName" to status, "statusColor" to STATUS_COLORS[status], "substatus" to patient.subStatus,
        )
        patient.changed = tick()
    }

    private fun patientJson(patient: PatientRecord) = mapOf(
        "guid" to patient.guid, "firstName" to patient.referral["firstName"], "lastName" to patient.referral["lastName"],
        "currentStatus" to patient.status, "currentSubstatus" to patient.subStatus,
        "details" to patient.details.map { (name, item) -> mapOf("name" to name, "type" to item.first, "value" to item.second) },
        "history" to patient.history,
    )

    private fun eventJson(account: Account, patient: PatientRecord, type: String, subject: String, start: String, end: String?) =
        mapOf(
            "id" to patients.size, "sfid" to "EVT-%05d".format(patients.size), "type" to type,
            "subject" to "$subject: ${patient.name}", "start" to start, "end" to end, "allDay" to false,
            "address" to patient.referral["address"], "userSfid" to account.sfid,
            "opportunitySfid" to patient.referral["sfid"], "showAs" to "Busy",
        )

    private fun userJson(account: Account) = mapOf(
        "id" to account.id, "email" to account.email, "emailPending" to account.emailPending, "isSSO" to false,
        "firstName" to account.firstName, "lastName" to account.lastName, "phone" to account.phone,
        "phoneExtension" to account.phoneExtension, "company" to account.company, "title" to account.title,
    )

    private fun sendVerification(account: Account, email: String) {
        val token = newToken().also { verifyTokens[it] = account to email }
        val link = "$LINK_BASE/verify-email/$token"
        mails += Mail(email, "Verify your e-mail address", "Open $link to verify your e-mail address.", link)
    }

    private fun findAccount(email: String) = accounts.find { it.email.equals(email, true) }

    private fun emailError(email: String): MockResponse? {
        val message = when {
            !EMAIL.matches(email) -> "Enter a valid e-mail address"
            accounts.any { it.email.equals(email, true) || it.emailPending.equals(email, true) } ->
                "An account with this e-mail address already exists"
            else -> return null
        }
        return error(422, 42201, message, mapOf("email" to listOf(message)))
    }

    private fun passwordError(password: String) =
        if (password.length < 8 || password.none { it.isUpperCase() } || password.none { it.isDigit() }) {
            "The password needs at least 8 characters, a capital letter and a digit"
        } else null

    private fun ssnError(ssn: String) =
        if (ssn.isNotEmpty() && !(ssn.length == 4 && ssn.all { it.isDigit() })) {
            error(422, 42201, "Enter the last four digits of the social security number")
        } else null

    private fun patientFieldsError(p: (String) -> String): MockResponse? {
        val fields = mutableMapOf<String, List<String>>()
        if (p("firstName").isEmpty()) fields["firstName"] = listOf("Enter the patient's first name")
        if (p("lastName").isEmpty()) fields["lastName"] = listOf("Enter the patient's last name")
        if (p("phone").count { it.isDigit() } != PHONE_DIGITS) fields["phone"] = listOf("Enter a valid phone number")
        return if (fields.isEmpty()) null else error(422, 42201, "Please correct the patient's data", fields)
    }

    private fun noAccount() = error(404, 40401, "There is no account with this e-mail address",
        mapOf("email" to listOf("There is no account with this e-mail address")))

    private fun invalidLink() = error(404, 40402, "This link is invalid or has expired")

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    /** Milliseconds, strictly increasing for every change, never behind a timestamp already handed out. */
    private fun tick(): Long = maxOf(System.currentTimeMillis(), clock + 1).also { clock = it }

    private fun now(): Long = maxOf(System.currentTimeMillis(), clock).also { clock = it }

    private fun ok(vararg pairs: Pair<String, Any?>) = json(200, mapOf(*pairs))

    private fun error(httpCode: Int, code: Int, message: String, fields: Map<String, List<String>>? = null) =
        json(httpCode, mapOf("error" to mapOf("message" to message, "code" to code, "fields" to fields)))

    private fun json(httpCode: Int, body: Any) = MockResponse().setResponseCode(httpCode)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    companion object {
        const val LINK_BASE = "https://selfschedule.synelio.com/app"
        const val SUPPORT_EMAIL = "support@selfschedule.synelio.com"
        const val AWAITING_SCHEDULING = "Awaiting Scheduling"
        const val ASSESSMENT_SCHEDULED = "Assessment Scheduled"
        private const val DATE = "date"
        private const val PHONE = "phone"
        private const val TEXT = "text"
        private const val PHONE_DIGITS = 10
        private const val SLOT_DAYS = 4
        private val SLOT_HOURS = listOf(9, 11, 14)
        private const val SLOT_LENGTH_MS = 2 * 60 * 60 * 1000L
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val PREFS = listOf(
            "dailyEmailSummary", "cannotContactPatient", "declinedAtScheduling", "declinedAtAssessment",
            "declinedDuringOnboarding", "assessmentComplete", "preparingOrder", "onboardingIssue", "firstOrderSent",
            "milestoneNotifications",
        )
        private val STATUS_COLORS = mapOf(
            AWAITING_SCHEDULING to "#F5A623", ASSESSMENT_SCHEDULED to "#4A90E2", "New Patient Status" to "#7ED321",
            "Patients On Service" to "#664199", "Patients Discharged" to "#9B9B9B", "Declined Service" to "#D0021B",
        )
    }
}
