/*
 * Contract for alias-based string encryption helpers: loadKey or generateKey prepares the key,
 * encryptData and decryptData use it, and databaseKey returns key bytes.
 */
package com.synelio.selfschedule.tools.keystore

import android.security.keystore.KeyProperties

interface IKeyStoreHelper {

    fun databaseKey(): ByteArray

    fun encryptData(stringToEncrypt: String?): String?

    fun decryptData(stringToDecrypt: String?): String?

    fun generateKey()

    fun loadKey(): Boolean?

    companion object {

        const val KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore"
        // AES in GCM mode with no padding.
        const val AES_MODE_M_OR_GREATER = KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_GCM + "/" + KeyProperties.ENCRYPTION_PADDING_NONE
    }

}
