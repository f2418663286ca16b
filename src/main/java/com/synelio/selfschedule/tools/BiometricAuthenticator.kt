package com.synelio.selfschedule.tools

import android.content.Context
import androidx.biometric.BiometricManager

object BiometricAuthenticator {

    // True when the device has biometric hardware with a biometric enrolled
    fun canAuthenticate(context: Context): Boolean =
        BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}
