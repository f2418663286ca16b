/*
 * Defines the two login actions, LOGIN and SET_PIN, as an enum.
 */
package com.synelio.selfschedule.ui.login.models

enum class LoginAction {
    LOGIN, SET_PIN
}
