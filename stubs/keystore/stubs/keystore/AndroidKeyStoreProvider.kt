// Stand-in for the device's "AndroidKeyStore" JCA provider (a device facility; Robolectric has none).
// An in-memory KeyStore plus the AES KeyGenerator that KeyStoreHelperPostM uses; the key alias comes
// from the android.security.keystore.KeyGenParameterSpec passed to init. Ciphers are left to the JDK
// providers, which accept the plain AES SecretKeySpec that is generated here.
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the device's AndroidKeyStore") {

    private class KeyEntry(val key: Key, val chain: Array<Certificate>?, val created: Date = Date())

    /**
     * Keys live only in this map, so they are lost with the provider object or the process, unlike
     * the device keystore, which keeps them across restarts.
     */
    private val storedKeys = ConcurrentHashMap<String, KeyEntry>()

    init {
        val provider = this
        putService(object : Service(provider, "KeyStore", NAME, InMemoryKeyStore::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = InMemoryKeyStore()
        })
        putService(object : Service(provider, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = AesKeyGenerator()
        })
    }

    private inner class InMemoryKeyStore : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            if (stream != null) throw IllegalArgumentException("AndroidKeyStore loads from the device only: use load(null)")
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore can't be stored")

        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]?.key

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = storedKeys[alias]?.chain

        // Secret-key storedKeys have no certificate, as on a device
        override fun engineGetCertificate(alias: String): Certificate? = storedKeys[alias]?.chain?.firstOrNull()

        override fun engineGetCreationDate(alias: String): Date? = storedKeys[alias]?.created

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            storedKeys[alias] = KeyEntry(key, chain)
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException("AndroidKeyStore doesn't import encoded keys")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw UnsupportedOperationException("certificate storedKeys are not kept")

        override fun engineDeleteEntry(alias: String) {
            storedKeys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys.toList())

        override fun engineContainsAlias(alias: String): Boolean = storedKeys.containsKey(alias)

        override fun engineSize(): Int = storedKeys.size

        override fun engineIsKeyEntry(alias: String): Boolean = storedKeys.containsKey(alias)

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate?): String? =
            storedKeys.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key
    }

    private inner class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec to init")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec to init")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            if (params !is KeyGenParameterSpec) {
                throw InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec, got $params")
            }
            val size = if (params.keySize == -1) DEFAULT_AES_KEY_SIZE else params.keySize
            if (size !in listOf(128, 192, 256)) {
                throw InvalidAlgorithmParameterException("Unsupported AES key size: $size")
            }
            spec = params
            this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val params = spec ?: throw IllegalStateException("KeyGenerator not initialized")
            val size = if (params.keySize == -1) DEFAULT_AES_KEY_SIZE else params.keySize
            // Only the key size and alias are taken from the spec in this stub: purposes, block
            // modes, paddings and authentication settings are not kept, whereas the device
            // keystore binds them to the key and refuses other uses.
            val bytes = ByteArray(size / 8).also { (random ?: SecureRandom()).nextBytes(it) }
            // A plain SecretKeySpec whose getEncoded gives the raw bytes, unlike the device
            // keystore, whose keys cannot be exported and give null there.
            val key = SecretKeySpec(bytes, "AES")
            storedKeys[params.keystoreAlias] = KeyEntry(key, null)
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val DEFAULT_AES_KEY_SIZE = 128

        /** Registers the provider once, as a device has it; call before the database opens. */
        @JvmStatic
        @Synchronized
        fun install() {
            val current = Security.getProvider(NAME)
            if (current is AndroidKeyStoreProvider) return
            // One left by another class loader (another Robolectric sandbox) can't read this loader's specs
            if (current != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
