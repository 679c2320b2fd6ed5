package co.tallato.biometric

import androidx.biometric.BiometricPrompt

/**
 * Receives the outcome of a biometric prompt.
 */
interface BiometricAuthListener {
    fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String)
    fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult)
}
