package com.synelio.selfschedule.tools.keystore

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.RequiresApi
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.CertificateEncodingException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * A simple wrapper that will allow encryption and decryption of strings.
 */
internal class KeyStoreHelperPostM (private val alias: String) : IKeyStoreHelper {

    /**
     * If getInstance or load fails in init, this stays unset, and any later access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keyStore: KeyStore
    private var key: Key? = null

    init {
        try {
            keyStore = KeyStore.getInstance(IKeyStoreHelper.KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
            keyStore.load(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun databaseKey(): ByteArray {
        var keyStoreEntry: ByteArray? = null
        try {
            // An AES key has no certificate: derive the 64 bytes from the key itself (fixed IV, 48-byte text)
            keyStoreEntry = keyStore.getCertificate(alias)?.encoded
                ?: Cipher.getInstance(IKeyStoreHelper.AES_MODE_M_OR_GREATER).run {
                    // The fixed IV makes the result identical on every call, so the database key
                    // stays stable. Passing our own IV is allowed only because the key is built
                    // with setRandomizedEncryptionRequired(false).
                    init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, FIXED_IV))
                    // 48 bytes of plaintext plus the 16-byte (128-bit) tag gives exactly 64 bytes
                    // of output. This holds only while the alias is at most 48 ASCII characters,
                    // because padEnd never truncates.
                    doFinal(alias.padEnd(48).toByteArray(StandardCharsets.UTF_8))
                }
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        // If no entry was found, this throws IllegalStateException. If the entry is shorter than
        // 64 bytes, copyOfRange throws.
        return checkNotNull(keyStoreEntry) { "No database key for $alias" }.copyOfRange(0, 64)
    }

    /**
     * Takes the passed in string, uses the key loaded for the alias and encrypts the string
     * using the key.
     */
    override fun encryptData(stringToEncrypt: String?): String? {
        // Empty input returns null, the same result as a failure.
        if (stringToEncrypt.isNullOrEmpty()) {
            return null
        }

        try {
            // Get cipher instance
            val cipher = Cipher.getInstance(IKeyStoreHelper.AES_MODE_M_OR_GREATER)

            // Initialize cipher in ENCRYPT_MODE with key; the cipher picks a fresh IV
            cipher.init(Cipher.ENCRYPT_MODE, key)

            // Return the IV and the encrypted string
            return Base64.encodeToString(cipher.iv + cipher.doFinal(stringToEncrypt.toByteArray(StandardCharsets.UTF_8)), Base64.DEFAULT)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Takes the passed in string, uses the key loaded for the alias and decrypts the string
     * using the key.
     */
    override fun decryptData(stringToDecrypt: String?): String? {
        if (stringToDecrypt.isNullOrEmpty()) {
            return null
        }

        try {
            val cipher = Cipher.getInstance(IKeyStoreHelper.AES_MODE_M_OR_GREATER)
            val bytes = Base64.decode(stringToDecrypt, Base64.DEFAULT)
            // The first GCM_IV_LENGTH bytes are taken as the IV. If the input is too short, was
            // made with another key, or was altered, the tag check throws and the method returns
            // null.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, GCM_IV_LENGTH))
            return String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.size - GCM_IV_LENGTH), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * This will generate a new key. If the key previously existed, it will delete that key
     * and create a new one, so anything encrypted with the old key can no longer be decrypted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun generateKey() {
        try {
            // Remove any existing entry before generating the new key
            keyStore.deleteEntry(alias)

            // Create the keys
            val keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    IKeyStoreHelper.KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
            keyGenerator.init(KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build())
            keyGenerator.generateKey()

            // Because we just generated a key, let's just load it
            loadKey()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun loadKey(): Boolean? {
        try {
            key = keyStore.getKey(alias, null)
            // This returns false only when nothing is stored under the alias. An RSA entry under
            // the same alias also yields a non-null key.
            return key != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    companion object {

        private const val GCM_IV_LENGTH = 12
        private val FIXED_IV = byteArrayOf(6.toByte(), 212.toByte(), 45, 115, 20, 230.toByte(), 60, 9, 94, 166.toByte(), 12, 146.toByte())
    }

}
