package com.synelio.selfschedule.tools.keystore

import android.content.Context
import android.os.Build

internal class FactoryKeystoreHelper (private val context: Context) {

    fun getKeyStore(): IKeyStoreHelper {
        // If api level is >= 23, attempt to use KeyStoreHelperPostM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyHelper = KeyStoreHelperPostM(alias)

            // Load the key for the alias
            if (keyHelper.loadKey() == false) {
                // Key could not be loaded; generate a new key
                keyHelper.generateKey()
            }

            // Test the alias by encrypting data
            val encryptedData = keyHelper.encryptData("Blah")
            // A trial encryption catches a key that loads but cannot be used with AES/GCM, such as
            // an RSA entry under the same alias. In that case the pre-M helper is returned.
            if (encryptedData != null) {
                // Return KeyStoreHelperPostM
                return keyHelper
            }
        }

        // Api level less than 23 or encryption failed; use KeyStoreHelperPreM
        return KeyStoreHelperPreM(context, alias)
    }

    companion object {
        private const val alias = "ecp-self-scheduler"
    }
}
