package co.tallato.sdk.payload_encryption

import android.content.Context
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The barcode of a card whose barcode validation is of the INIT payload type: the card's payload,
 * sealed for the time it may be shown.
 */
class InitPayloadEncryption {

    /**
     * The bytes drawn as the card's barcode and sent over NFC: a version byte (1), the time they
     * were made (epoch seconds, 8 bytes), how many seconds they stay valid (4 bytes), a 12-byte IV
     * and the payload encrypted with AES-GCM. The key is the SHA-256 of this installation's
     * identifier (aii), which sign-in gives the server; the version and the times are
     * authenticated with the payload. Without an identifier there is no key, and it throws.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getEncryptedPayload(context: Context, payload: String, validitySeconds: Long,
                            identifiersRepository: IdentifiersRepository): ByteArray {
        val installationId = identifiersRepository.getAttribute("aii")
            ?: throw IllegalStateException("this installation has no identifier yet")
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(installationId.toByteArray()), "AES")
        val header = ByteBuffer.allocate(HEADER_SIZE)
            .put(VERSION)
            .putLong(System.currentTimeMillis() / 1000)
            .putInt(validitySeconds.toInt())
            .array()
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        cipher.updateAAD(header)
        return header + iv + cipher.doFinal(payload.toByteArray())
    }

    companion object {
        private const val VERSION: Byte = 1
        private const val HEADER_SIZE = 13
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
    }
}
