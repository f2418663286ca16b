/*
 * Models the outcome of a remote call as success, loading or error. An error can be built from a
 * plain message, another error, a server JSON body or a throwable. Parsing the JSON body also
 * keeps the raw text, the server code and per-field validation messages. handleError turns the
 * error into a single alert dialog, choosing the message by priority.
 */
package com.synelio.selfschedule.data.sources.remote.config

import android.content.Context
import com.synelio.selfschedule.R
import com.synelio.selfschedule.tools.NetworkHelper
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.FullScreenLoader
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

sealed class Resource<T> {
    /**
     * The non-null bound means a success always carries data, unlike Loading.
     */
    class Success<T : Any>(val data: T) : Resource<T>()
    class Loading<T>(val data: T? = null) : Resource<T>()

    class Error<T> : Resource<T> {
        val error: String?
        val errorCode: Int?
        var serverErrorBody: String = ""
        /**
         * This is null when the body has no "error" object, and 0 when that object lacks "code".
         */
        var serverErrorCode: Int? = null
        var extras: ErrorFields? = null

        constructor(error: String?, errorCode: Int? = null) : super() {
            this.error = error
            this.errorCode = errorCode
            serverErrorBody = ""
        }

        /**
         * Only the message and code are copied; the server body, server code and extras start
         * empty again.
         */
        constructor(error: Error<*>) : this(error.error, error.errorCode)

        @Suppress("TooGenericExceptionCaught")
        constructor(serverError: JSONObject, errorCode: Int?) : this(
            error = serverError.optJSONObject("error")?.optString("message"),
            errorCode = errorCode,
        ) {
            // For {"error":{"message":"Invalid","code":422,"fields":{"email":["taken"]}}}, error
            // becomes "Invalid", serverErrorCode becomes 422 and extras.email becomes ["taken"].
            serverErrorCode = serverError.optJSONObject("error")?.optInt("code")
            val errorDetailsJson = serverError.optJSONObject("error")
            // A parse failure is printed and swallowed, so extras stays null and the plain message
            // is used.
            try {
                serverErrorBody = serverError.toString()
                val fields = errorDetailsJson?.optJSONObject("fields")
                extras = Gson().fromJson(fields?.toString(), ErrorFields::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The throwable's message is kept but no code.
         */
        constructor(exception: Throwable) : this(exception.message)

        private fun showGenericServerError(
            context: Context,
            errorString: String,
            onButtonClick: () -> Unit,
        ) {
            AppAlertDialog(context = context)
                .withTitle(context.getString(R.string.generic_error_title))
                .withMessage(errorString)
                .withPositiveBtn(context.getString(R.string.generic_error_btn_text)) { _, _ ->
                    onButtonClick()
                }
                .show()
        }

        fun handleError(ctx: Context?, onButtonClick: () -> Unit = {}) {
            // Without a context nothing is shown and the loader stays visible.
            if (ctx == null) return

            // The loader is hidden before any dialog, including the no-network one.
            FullScreenLoader.hideLoadingScreen()
            // Losing connectivity takes precedence over any server message.
            if (!NetworkHelper.hasNetworkAccess(ctx)) {
                return showGenericServerError(
                    ctx,
                    ctx.getString(R.string.err_no_internet_access),
                    onButtonClick,
                )
            }

            // Messages are chosen in order: field messages, then the error string, then a generic
            // fallback.
            var errorMessage = extras?.getMergedErrorMessage() ?: ""
            if (errorMessage.isEmpty()) {
                errorMessage = error ?: ""
            }
            if (errorMessage.isEmpty()) {
                errorMessage =
                    ctx.getString(R.string.generic_error_message_failed_get_body)
            }
            // The build environment is fixed at compile time; only "stage" shows the raw server body
            showGenericServerError(
                ctx,
                if ("live" == "stage")
                    "$errorMessage\n\r\n\r$serverErrorBody"
                else
                    errorMessage,
                onButtonClick,
            )
        }
    }

    class ErrorFields {
        @Expose
        @SerializedName("email")
        var email: List<String>? = null

        @Expose
        @SerializedName("phone")
        var phone: List<String>? = null

        @Expose
        @SerializedName("firstName")
        var firstName: List<String>? = null

        @Expose
        @SerializedName("lastName")
        var lastName: List<String>? = null

        @Expose
        @SerializedName("company")
        var company: List<String>? = null

        @Expose
        @SerializedName("title")
        var title: List<String>? = null

        /**
         * Takes only the first message of each non-empty list, in a fixed order, one per line. For
         * email ["taken","bad"] and phone ["short"] it gives "taken\nshort".
         */
        fun getMergedErrorMessage(): String? {
            val builder = StringBuilder()
            var anyMemberSet = false
            val fields = listOf(
                email,
                phone,
                firstName,
                lastName,
                company,
                title,
            )
            fields.forEach {
                if (!it.isNullOrEmpty()) {
                    builder.append(it[0]).append('\n')
                    anyMemberSet = true
                }
            }
            // Returning null rather than an empty string lets handleError fall back to the error
            // string.
            return if (anyMemberSet) {
                builder.toString().trim { it <= ' ' }
            } else {
                null
            }
        }
    }
}
