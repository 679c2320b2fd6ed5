package co.tallato.domain.model.biometric

/**
 * A secret encrypted with the biometric key, and the initialization vector to decrypt it with.
 */
class EncryptedMessage(val cipherText: ByteArray, val initializationVector: ByteArray)
