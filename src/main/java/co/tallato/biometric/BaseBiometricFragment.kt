/*
 * Adds biometric sign-in to a fragment by tying an opt-in dialog, an androidx BiometricPrompt and
 * BiometricKeystore together. onViewCreated loads the stored encrypted message and email.
 * Enrolment runs from showBiometricPrompt's dialog to a prompt with an encryption cipher; the
 * subclass's success callback then calls saveCredentialsAndPerformAction. Login runs from
 * initiateBiometricLogin, which builds a decryption cipher from the stored IV, to
 * decryptCredentialAndPerformAction. The fragment passes itself as the listener, so the subclass's
 * BiometricAuthListener methods receive every prompt outcome.
 */
package co.tallato.biometric

import android.os.Bundle
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.view.View
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import co.tallato.base.BaseMvvmFragment
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.domain.model.biometric.EncryptedMessage
import co.tallato.widgets.util.isBiometricReady
import org.octa.tallato.R
import javax.crypto.Cipher

@Suppress("TooManyFunctions")
abstract class BaseBiometricFragment : BaseMvvmFragment(),
        BiometricAuthListener {
    /**
     * Null until onViewCreated finds stored data, and reset to null when the key is invalidated;
     * while null, both initiateBiometricLogin and decryptCredentialAndPerformAction do nothing.
     */
    private var encryptedMessage: EncryptedMessage? = null

    /**
     * Serves as the prompt subtitle, is saved next to the credential, and marks where the user
     * name ends in the decrypted text.
     */
    protected var biometricEmail: String? = null
    protected var isBiometricLoginPending = false
    protected var isBiometricLoginPopupDisplayed = false

    /**
     * Encrypt the user credential and save it
     */
    private fun encryptAndSave(plainTextMessage: String, cipher: Cipher) {
        val biometricKeystore = BiometricKeystore
        // Encrypts with the cipher that the successful prompt unlocked, before checking whether
        // the fragment is still attached.
        val encryptedMessage = biometricKeystore.encryptData(plainTextMessage, cipher)

        // When the fragment is detached, nothing is stored or flagged, and the encrypted result is
        // dropped.
        context?.let { nnContext ->
            // store it and mark that biometric is enabled
            biometricKeystore.storeEncryptedMessage(requireContext(), encryptedMessage)

            biometricKeystore.setBiometricEnabled(true, requireContext())
            // The email the screen signed in with; the text alone cannot tell it, as it may hold "-".
            biometricKeystore.saveUserEmail(biometricEmail ?: plainTextMessage.split("-").first(), nnContext)
        }
    }


    /**
     * Initialize the biometric dialog and set the callback to the listener
     */
    private fun initBiometricPrompt(
            fragment: Fragment,
            listener: BiometricAuthListener
    ): BiometricPrompt {
        // The main executor makes the callbacks run on the UI thread, where the listener can touch
        // views.
        val executor = ContextCompat.getMainExecutor(fragment.requireContext())
        // Forwards the authentication outcome to the listener
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // The cancel button set in setBiometricPromptInfo is also reported through this
            // callback, together with its error code.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                listener.onBiometricAuthenticationError(errorCode, errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                listener.onBiometricAuthenticationSuccess(result)
            }
        }
        // A new prompt is built on each call and bound to the given fragment.
        return BiometricPrompt(fragment, executor, callback)
    }

    /**
     * Configure the info text on the biometric dialog
     */
    private fun setBiometricPromptInfo(
            title: String,
            subtitle: String,
            description: String
    ): BiometricPrompt.PromptInfo {
        val builder = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButtonText(getString(R.string.popup_cancel))

        return builder.build()
    }

    /**
     * Display Biometric Authentication dialog, assumes user credentials will be saved on success
     */
    private fun showBiometricPromptToEncrypt() {
        activity?.let {
            // The cipher is wrapped in a CryptoObject so that only a successful authentication
            // unlocks it for encryptAndSave.
            val cryptoObject = BiometricPrompt.CryptoObject(BiometricKeystore.getInitializedCipherForEncryption())
            showBiometricPrompt(
                    biometricEmail ?: "",
                    this,
                    this,
                    cryptoObject
            )
        }
    }

    /**
     * Extract the user credentials and start the login process
     */
    fun decryptCredentialAndPerformAction(
            result: BiometricPrompt.AuthenticationResult,
            proceedAction: (userName: String, password: String) -> Unit
    ) {
        // A success without a crypto object, for example from a prompt shown with a null
        // cryptoObject, yields no call to proceedAction.
        val cipher = result.cryptoObject?.cipher
        if (cipher != null) {
            encryptedMessage?.cipherText?.let {
                val decryptedCredential = BiometricKeystore.decryptData(it, cipher)
                // The decrypted text is the user name, "-", then the password; both may hold "-",
                // so the stored email says where the name ends. Without it, it ends at the first "-".
                val userName = biometricEmail?.takeIf { decryptedCredential.startsWith("$it-", ignoreCase = true) }
                        ?.let { decryptedCredential.take(it.length) } ?: decryptedCredential.substringBefore("-")
                proceedAction(userName, decryptedCredential.substring(userName.length + 1))
            }
        }
    }

    open fun initiateBiometricLogin() {
        // Login is offered only when a stored IV exists; decryption needs the same IV that
        // encryption produced.
        encryptedMessage?.initializationVector?.let { initializationVector ->
            try {
                val cryptoObject = BiometricPrompt.CryptoObject(BiometricKeystore.getInitializedCipherForDecryption(initializationVector))
                showBiometricPrompt(
                        biometricEmail ?: "",
                        this,
                        this,
                        cryptoObject)
            } catch (kpie: KeyPermanentlyInvalidatedException) {
                // Biometric finger print changed, so the stored data can no longer be decrypted
                isBiometricLoginPopupDisplayed = false
                // Clears both stored and in-memory data, so later calls skip the prompt instead of
                // failing again.
                BiometricKeystore.removeBiometricData(context)
                encryptedMessage = null
                biometricEmail = null
            }
        }
    }

    /**
     * Both the app configuration flag and device readiness must hold; a detached fragment yields
     * false.
     */
    fun isBiometricSupportedAndEnabled(): Boolean {
        return context?.let { context ->
            if (!confHelper.isBiometricAuthenticationEnabled) {
                return false
            }

            if (!context.isBiometricReady()) {
                // Biometric is not supported
                // or disabled
                return false
            }
            return true
        } ?: false
    }

    /**
     * Load the stored encrypted credentials and biometric email
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { nnContext ->
            encryptedMessage = nnContext.let { BiometricKeystore.getEncryptedMessage(it) }
            biometricEmail = nnContext.let { BiometricKeystore.getUserEmail(it) }
        }
    }

    /**
     * Encrypt and save the user credentials, then perform the action
     */
    fun saveCredentialsAndPerformAction(
            result: BiometricPrompt.AuthenticationResult,
            textToEncrypt: String,
            proceedAction: () -> Unit
    ) {
        // Needs both a crypto object and its cipher; if either is missing, nothing is saved and
        // proceedAction is not run.
        result.cryptoObject?.let {
            it.cipher?.run {
                encryptAndSave(textToEncrypt, this)
                proceedAction()
            }
        }
    }

    /**
     * Display Biometric Authentication dialog, and perform action after user interaction
     */
    open fun showBiometricPrompt(
            title: String = String.format(
                getString(R.string.login_enable_biometric_dialog_title),
                getString(R.string.app_name)
            ),
            body: String = getString(R.string.login_enable_biometric_dialog_body),
            positiveButtonText: String = getString(R.string.login_enable_biometric_dialog_positive_button),
            negativeButtonText: String = getString(R.string.login_enable_biometric_dialog_negative_button),
            alternateAction: () -> Unit
    ) {
        showDialog(
                title,
                body,
                positiveButtonText,
                negativeButtonText,
                null,
                false,
                false, {
            // The flag is set before the prompt opens, so it is already true when the success
            // callback reaches the subclass.
            isBiometricLoginPending = true

            // Shows the prompt with an encryption cipher and the current biometricEmail as
            // subtitle.
            showBiometricPromptToEncrypt()
        }) {
            // On the other choice, any stored biometric data is removed before the caller's
            // alternate action runs.
            BiometricKeystore.removeBiometricData(context)
            alternateAction()
        }
    }

    /**
     * Reuses the opt-in dialog with change-password texts, so accepting goes through the same
     * encryption prompt.
     */
    open fun showUpdateBiometricPrompt(alternateAction: () -> Unit) {
        val title = String.format(
                getString(R.string.change_password_update_biometric_dialog_title),
                getString(R.string.app_name)
        )
        val body = getString(R.string.change_password_update_biometric_dialog_body)
        val positiveButtonText = getString(R.string.change_password_update_biometric_dialog_positive_button)
        val negativeButtonText = getString(R.string.change_password_update_biometric_dialog_negative_button)

        showBiometricPrompt(
                title,
                body,
                positiveButtonText,
                negativeButtonText,
                alternateAction
        )
    }

    /**
     * Private overload, chosen by its parameter types, that shows the system prompt; email becomes
     * the subtitle.
     */
    private fun showBiometricPrompt(
            email: String,
            fragment: Fragment,
            listener: BiometricAuthListener,
            cryptoObject: BiometricPrompt.CryptoObject?
    ) {

        val title: String = fragment.getString(R.string.biometric_dialog_title)
        val description: String = String.format(fragment.getString(R.string.biometric_dialog_confirm_fingerprint),
                fragment.getString(R.string.app_name))

        val promptInfo = setBiometricPromptInfo(
                title,
                email,
                description
        )
        val biometricPrompt = initBiometricPrompt(fragment, listener)
        // With a null cryptoObject the prompt authenticates without a cipher, and
        // saveCredentialsAndPerformAction then does nothing with the result.
        cryptoObject.let {
            if (it == null) {
                biometricPrompt.authenticate(promptInfo)
            } else {
                biometricPrompt.authenticate(promptInfo, it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
