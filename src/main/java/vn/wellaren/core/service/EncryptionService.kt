/*
 * Signs and encrypts strings with keys built from the merchant id and the secret key. checksum
 * computes a Base64 HMAC-SHA256 under a lock, using a key made of secretKey, a fixed separator and
 * merchantId. encrypt derives an AES-256 key from secretKey with PBKDF2, encrypts in CBC mode on a
 * single background scheduler and blocks the caller until the work is done. Failures are logged
 * and turned into empty output instead of exceptions.
 */
package vn.wellaren.core.service

import android.util.Base64
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.withLock
import vn.wellaren.core.util.Ln

/**
 * Service which supports encrypting data by AES
 */
class EncryptionService
constructor(val merchantId: String, val secretKey: String) {

    private val lock = ReentrantLock()
    private val wellarenKeyByteArray = (secretKey + ":P@y00:" + merchantId).toByteArray()

    private fun encrypt(content: ByteArray?): ByteArray? {
        return Single.create<Cipher> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    // With 4096 iterations and a 256-bit length, the derived key is 32 bytes. If
                    // derivation failed, the empty array makes SecretKeySpec throw, and that
                    // exception is reported through onError.
                    val spec = SecretKeySpec(getEncryptedPassword(secretKey, WELLAREN_SALT_VALUE.toByteArray()), "AES")
                    // Only the first 16 bytes of the vector string are used, which matches the AES
                    // block size.
                    val ivSpec = IvParameterSpec(WELLAREN_INIT_VECTOR.toByteArray(), 0, 16)

                    val cipher = Cipher.getInstance(AES_ALGORITHM)

                    cipher.init(Cipher.ENCRYPT_MODE, spec, ivSpec)
                    emitter.onSuccess(cipher)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }.map { cipher -> cipher.doFinal(content) }.doOnError { e -> Ln.w(e) }
                .onErrorReturn { ByteArray(0) }
                .subscribeOn(Schedulers.single())
                .blockingGet()
    }

    private fun getEncryptedPassword(password: String, salt: ByteArray): ByteArray {
        var pwEncrypted = ByteArray(0)
        try {
            val keySpec = PBEKeySpec(password.toCharArray(), salt, WELLAREN_PASSWORD_ITERATIONS, WELLAREN_KEY_SIZE)
            val secret = SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(keySpec)
            pwEncrypted = secret.encoded
        } catch (e: NoSuchAlgorithmException) {
            Ln.w(e)
        } catch (e: InvalidKeySpecException) {
            Ln.w(e)
        }

        return pwEncrypted
    }

    fun checksum(data: String): String {
        lock.withLock {
            val signingKey = SecretKeySpec(wellarenKeyByteArray, HMAC_SHA)
            val mac = Mac.getInstance(HMAC_SHA)
            mac.init(signingKey)
            // Example: the 32-byte HMAC-SHA256 output encodes to 44 Base64 characters, with no
            // line breaks.
            val rawHmac = mac.doFinal(data.toByteArray(UTF8_CHARSET))
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP)
        }
    }

    // Unlike checksum, this output uses Base64.DEFAULT, which inserts line breaks and ends with a
    // newline. Because the key and IV are fixed, both encrypt calls here produce the same bytes.
    fun encrypt(content: String): String {
        return if (encrypt(content.toByteArray()) != null) {
            Base64.encodeToString(encrypt(content.toByteArray()), Base64.DEFAULT)
        } else {
            ""
        }
    }

    companion object {
        val UTF8_CHARSET = Charset.forName("UTF-8")
        const val WELLAREN_SALT_VALUE = "PayooZC4HX4ntSDK"
        const val WELLAREN_KEY_SIZE = 256
        const val WELLAREN_INIT_VECTOR = "Wellaren@@VF4mpESDK"
        const val WELLAREN_PASSWORD_ITERATIONS = 4096
        const val HASH_ALGORITHM = "PBKDF2WithHmacSHA1"
        const val AES_ALGORITHM = "AES/CBC/PKCS5Padding"
        const val HMAC_SHA = "HmacSHA256"
    }
}
