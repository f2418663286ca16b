package com.synelio.selfschedule.tools.keystore

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.CertificateEncodingException
import java.util.ArrayList
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

internal class KeyStoreHelperPreM (private val context: Context, private val alias: String): IKeyStoreHelper {

    /**
     * If getInstance or load fails in init, this stays unset, and any later access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keyStore: KeyStore

    init {
        try {
            keyStore = KeyStore.getInstance(IKeyStoreHelper.KEYSTORE_PROVIDER_ANDROID_KEYSTORE).apply {
                load(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun databaseKey(): ByteArray {
        var keyStoreEntry: ByteArray? = null
        try {
            // The database key is the first 64 bytes of the certificate's encoding. It stays the
            // same until generateKey replaces the entry.
            keyStoreEntry = keyStore.getCertificate(alias)?.encoded
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        return checkNotNull(keyStoreEntry) { "No database key for $alias" }.copyOfRange(0, 64)
    }

    /**
     * Takes the passed in string, uses the public key of the alias's entry and encrypts the
     * string using the key.
     */
    override fun encryptData(stringToEncrypt: String?): String? {
        if (stringToEncrypt.isNullOrEmpty()) {
            return null
        }

        try {
            // Get the private key entry associated with the alias
            val privateKeyEntry = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry

            // Get a cipher instance
            val inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL")

            // Initialize the cipher in ENCRYPT_MODE with the certificate
            inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)

            // Create a byte array output stream and a cipher output stream so that we can return the value
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, inCipher)
            cipherOutputStream.write(stringToEncrypt.toByteArray(StandardCharsets.UTF_8))
            // close() runs doFinal. The ciphertext reaches outputStream only after this call, so
            // it must come before toByteArray().
            cipherOutputStream.close()

            // Return the encrypted string
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Takes the passed in string, uses the private key of the alias's entry and decrypts the
     * string using the key.
     */
    override fun decryptData(stringToDecrypt: String?): String? {
        try {
            // Get the private key entry associated with the alias
            val privateKeyEntry = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry

            // Get a cipher instance
            val inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

            // Initialize the cipher in DECRYPT_MODE with the private key
            inCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)

            // Create a cipher input stream so that we can read the string
            val cipherInputStream = CipherInputStream(
                    ByteArrayInputStream(Base64.decode(stringToDecrypt, Base64.DEFAULT)), inCipher)
            var nextByte: Int
            val bytes = ArrayList<Byte>()

            // Read the bytes
            nextByte = cipherInputStream.read()
            // read() returns -1 at the end of the stream. The stream gives no length up front, so
            // the bytes are collected one at a time.
            while (nextByte != -1) {
                bytes.add(nextByte.toByte())
                nextByte = cipherInputStream.read()
            }

            // Return the decrypted string
            val bytesArray = ByteArray(bytes.size)
            for (i in bytesArray.indices) {
                bytesArray[i] = bytes[i]
            }

            return String(bytesArray, 0, bytesArray.size, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Will generate a new key pair. If the key previously existed,
     * it will delete that key and create a new one.
     */
    override fun generateKey() {
        try {
            // Remove any existing entry before generating the new key pair
            keyStore.deleteEntry(alias)

            // Validity period of one year
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            // The certificate is valid for one year from the moment it is generated.
            endDate.add(Calendar.YEAR, 1)

            // Build the key pair spec with start and end times for the generated key
            val keyPairGeneratorSpec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(startDate.time)
                    .setEndDate(endDate.time)
                    .build()

            // Ask the system to generate the key
            val keyPairGenerator = KeyPairGenerator.getInstance(
                    "RSA", IKeyStoreHelper.KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
            keyPairGenerator.initialize(keyPairGeneratorSpec)
            keyPairGenerator.generateKeyPair()

            // Because we just generated a key, let's just load it
            loadKey()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun loadKey(): Boolean? {
        try {
            // Any other entry type, such as an AES key stored under the same alias, counts as
            // missing.
            if (keyStore.getEntry(alias, null) !is KeyStore.PrivateKeyEntry) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

}
