/*
 * Encrypts and decrypts a UTF-8 string with an AndroidKeyStore AES-GCM key that needs user
 * authentication, and keeps the result, a user email and an enabled flag in private shared
 * preferences. To store a secret, the cipher from getInitializedCipherForEncryption goes to
 * encryptData, and the returned message to storeEncryptedMessage. To read it back, the IV from
 * getEncryptedMessage goes to getInitializedCipherForDecryption, and that cipher to decryptData.
 * Both cipher getters share the one key, which is created on first use.
 */
package co.tallato.data.sdk

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties

import co.tallato.domain.model.biometric.EncryptedMessage

import com.google.gson.Gson

import java.nio.charset.Charset
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps one AES-GCM key in AndroidKeyStore under "TallatoBiometricKey" and its ciphertext, IV and
 * flags in the "TallatoBiometricPreference" preferences.
 */
object BiometricKeystore {

    /**
     * load(null) is required before any keystore access. Only the encryption path calls this, so
     * the next getOrCreateSecretKey generates a fresh key.
     */
    private fun deleteKey(keyName: String = "TallatoBiometricKey") {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
            deleteEntry(keyName)
        }
    }

    private fun getCipher(): Cipher =
        Cipher.getInstance(("${KeyProperties.KEY_ALGORITHM_AES}/${KeyProperties.BLOCK_MODE_GCM}/" +
                KeyProperties.ENCRYPTION_PADDING_NONE))

    private fun getOrCreateSecretKey(keyName: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
        // An existing key is reused so that earlier ciphertext stays decryptable; a key is
        // generated only when the alias has no entry.
        keyStore.getKey(keyName, null)?.let { return it as SecretKey }
        val paramsBuilder = KeyGenParameterSpec.Builder(keyName,
            KeyProperties.PURPOSE_ENCRYPT or
                    KeyProperties.PURPOSE_DECRYPT)
        paramsBuilder.apply {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            setKeySize(128)
            // With authentication required, the keystore only allows use of this key after the
            // user authenticates, so the returned ciphers must be authorized before doFinal.
            setUserAuthenticationRequired(true)
        }
        val keyGenParams =  paramsBuilder.build()
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore")
        keyGenerator.init(keyGenParams)
        return keyGenerator.generateKey()
    }

    fun decryptData(ciphertext: ByteArray, cipher: Cipher): String {
        // In GCM mode doFinal also checks the 128-bit tag, so altered ciphertext or a wrong IV
        // throws instead of returning bytes.
        val plaintext = cipher.doFinal(ciphertext)
        return String(plaintext, Charset.forName("UTF-8"))
    }

    fun encryptData(plaintext: String, cipher: Cipher): EncryptedMessage {
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charset.forName("UTF-8")))
        // The cipher picks the IV at init time, and it must be stored with the ciphertext because
        // decryption needs the same one.
        return EncryptedMessage(ciphertext, cipher.iv)
    }

    fun getEncryptedMessage(context: Context): EncryptedMessage? {
        val prefs = context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
        val biometricCredentials = prefs.getString("BiometricSecretKey", null)
        // With nothing stored the string is null and Gson returns null; a null message is stored
        // as the JSON text null, which also parses back to null.
        return Gson().fromJson(biometricCredentials, EncryptedMessage::class.java)
    }

    fun getInitializedCipherForDecryption(initializationVector: ByteArray): Cipher {
        val cipher = getCipher()
        val secretKey = getOrCreateSecretKey("TallatoBiometricKey")
        // The tag length matches encryption's; KeyPermanentlyInvalidatedException is not caught
        // here and reaches the caller.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, initializationVector))
        return cipher
    }

    fun getInitializedCipherForEncryption(): Cipher {
        val cipher = getCipher()
        val secretKey = getOrCreateSecretKey("TallatoBiometricKey")
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        } catch (e: KeyPermanentlyInvalidatedException) {
            deleteKey()
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey("TallatoBiometricKey"))
        }
        return cipher
    }

    fun getUserEmail(context: Context): String? {
        val prefs = context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
        return prefs.getString("SharedPrefBiometricUserEmail", null)
    }

    fun isBiometricEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
        return prefs.getBoolean("SharedPrefBiometricEnabled", false)
    }

    /**
     * A null context does nothing; only the preferences are cleared, and the keystore key stays.
     */
    fun removeBiometricData(context: Context?) {
        context?.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
            ?.edit()
            ?.remove("SharedPrefBiometricUserEmail")
            ?.remove("BiometricSecretKey")
            ?.remove("SharedPrefBiometricEnabled")
            ?.apply()
    }

    fun saveUserEmail(email: String, context: Context) {
        val prefs = context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("SharedPrefBiometricUserEmail", email)
            .apply()
    }

    fun setBiometricEnabled(enabled: Boolean, context: Context) {
        val prefs = context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean("SharedPrefBiometricEnabled", enabled).apply()
    }

    fun storeEncryptedMessage(context: Context, encryptedMessage: EncryptedMessage?) {
        val storeJson = Gson().toJson(encryptedMessage)
        context.getSharedPreferences("TallatoBiometricPreference", Context.MODE_PRIVATE)
                .edit()
                .putString("BiometricSecretKey", storeJson)
                .apply()
    }
}
