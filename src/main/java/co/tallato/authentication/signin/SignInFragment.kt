/*
 * Runs the sign-in screen for three paths: email and password (with an optional hCaptcha step),
 * Google, Facebook or Apple sign-in, and biometric sign-in that replays stored credentials. Each
 * path asks SignInViewModel for a token, and the LiveData observers react to the outcome. On
 * success the fragment may first launch MultiFactorAuthenticationActivity for enrollment, then
 * plays a welcome animation and picks the next screen from the host activity's intent extras. The
 * mutable `signInType` string records which path is running, and analytics, biometric callbacks
 * and credential cleanup all read it. `onViewCreated` must create the binding adapter before
 * `observeLiveData`, which observes it.
 */
package co.tallato.authentication.signin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.appnotification.NotificationsActivity
import co.tallato.authentication.AuthenticationActivity
import co.tallato.authentication.forgot_password.ForgotPasswordFragment
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.authentication.sign_up.SignUpFragment
import co.tallato.authentication.signin.binding.SignInBindingAdapter
import co.tallato.authentication.signin.binding.SignInBindingConfig
import co.tallato.authentication.signin.binding.SignInFields
import co.tallato.authentication.signin.socialsignin.SocialSignIn
import co.tallato.authentication.signin.socialsignin.SocialSignInCallbacks
import co.tallato.authentication.signin.socialsignin.SocialSignInConfig
import co.tallato.authentication.signin.socialsignin.SocialSignInFactory
import co.tallato.base.FragmentVisibilityListener
import co.tallato.biometric.BaseBiometricFragment
import co.tallato.captcha.HCaptchaHelper
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.databinding.FragmentSignInBinding
import co.tallato.domain.model.common.BMError
import co.tallato.helpers.RatingAndFeedBackHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.common.User
import co.tallato.settings.SettingsActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.widgets.transition.MoveTransition
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.addFragment
import co.tallato.widgets.util.announce
import co.tallato.widgets.util.postDelay
import co.tallato.widgets.util.setCursorForEditTextInAccessibilityMode
import co.tallato.widgets.util.showMaterialDialog
import com.hcaptcha.sdk.HCaptchaError
import com.hcaptcha.sdk.HCaptchaException
import com.hcaptcha.sdk.HCaptchaTokenResponse
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_sign_in.*
import timber.log.Timber

/**
 * Implements SocialSignInCallbacks to receive provider results. It also implements
 * FragmentVisibilityListener, so the sign-up and forgot-password fragments it opens can report
 * when they cover this screen.
 */
class SignInFragment : BaseBiometricFragment(), SocialSignInCallbacks, FragmentVisibilityListener {

    private lateinit var binding: FragmentSignInBinding
    private lateinit var signInBindingAdapter: SignInBindingAdapter
    /**
     * The last user delivered by `signInSuccessLiveData`. The biometric callbacks read it again
     * after the prompt closes.
     */
    private var user: User? = null

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var viewModel: SignInViewModel
    private var socialSignIn: SocialSignIn? = null
    private var socialSignInConfig: SocialSignInConfig? = null

    /**
     * Read from arguments in `onCreate` and sent as the analytics `source` for every sign-in
     * result.
     */
    private var origin: String? = null

    /**
     * Takes the values "native", "google", "facebook", "apple" or "biometric". It is set before
     * each flow starts so later callbacks can tell which flow produced a result.
     */
    private var signInType = "native"

    /**
     * Assigned in `onViewCreated`; `launchTwoFactorAuth` calls `launch` on it, so MFA can only
     * start after the view exists.
     */
    lateinit var mfaActivityResultHandler: ActivityResultLauncher<Intent>

    /**
     * Gives a child fragment a shared-element move and fade in and out, then returns the same
     * instance so calls can be chained.
     */
    private fun applyAnimationToFragment(fragment: Fragment): Fragment {
        fragment.sharedElementEnterTransition = MoveTransition()
        fragment.enterTransition = Fade()
        fragment.exitTransition = Fade()
        return fragment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hideKeyboard()
    }

    override fun onPause() {
        super.onPause()
        viewModel.clearLiveData()
    }

    /**
     * Clears the pending-biometric flag and signs out of any social provider session. For social
     * flows it also drops stored biometric credentials. A null user skips the animation and
     * navigation; only the ECUI registration below can still run.
     */
    private fun onSuccessSignIn(user: User?) {
        isBiometricLoginPending = false
        socialSignIn?.signOut()
        removePreviousBiometricCredentials()
        if (user != null) {
            hideKeyboard()
            signInGroup.visibility = View.GONE
            appLogoSignInImageView.visibility = View.GONE
            appleSignInButton.visibility = View.GONE
            googleSignInButton.visibility = View.GONE
            facebookSignInButton.visibility = View.GONE
            signInWelcomeBackTextView.visibility = View.VISIBLE
            // Shows the email when the user has no full name.
            signInUserNameTextView.text = user.fullName ?: user.email
            signInRootLayout.announceForAccessibility(signInWelcomeBackTextView.text.toString() + "  " + signInUserNameTextView.text)
            // Timeline: 400 ms after sign-in the name slides and the check mark appears, and 1000
            // ms after that `navigateOnSuccess` runs, about 1.4 s in total.
            postDelay(this, 400) {
                TransitionManager.beginDelayedTransition(signInRootLayout)
                signInUserNameTextView.animate()
                        .translationY(signInUserNameTextView.height.toFloat())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                signInUserNameTextView.visibility = View.VISIBLE
                            }
                        })
                progressViewSignIn.visibility = View.INVISIBLE
                signInCheckMarkView.visibility = View.VISIBLE
                signInCheckMarkView.isSelected = true
                postDelay(this, 1000, this::navigateOnSuccess)
            }
        }
        // The `!!` throws if the fragment is no longer attached to an activity when this runs.
        if (confHelper.isElertSdkEnabled) {
            Util.regUserAndOrgForECUI(activity?.application!!)
        }
    }

    /**
     * Enrollment is launched only when MFA is enabled and the status is exactly 0. A null user
     * gives null, which is not 0, so it goes straight to `onSuccessSignIn`.
     */
    private fun checkForTwoFactorAuthAndProceed(user: User?) {
        if (confHelper.isMultiFactorAuthEnabled && (user?.mfaEnrollmentStatus == 0)) {
            launchTwoFactorAuth(
                mfaLaunchData = SignInViewModel.MFALaunchData(
                    purpose = MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT,
                )
            )
        } else {
            onSuccessSignIn(user)
        }
    }

    /**
     * Sign-up and forgot-password register this fragment as their visibility listener, so
     * `onVisibilityChange` can pause auto biometric login while they are shown. The cast of
     * `context` throws if the host is not an AppCompatActivity.
     */
    private fun handleViewClick() {
        signUpTextView.setOnClickListener {
            val activity = context as AppCompatActivity
            val signUpFragment = SignUpFragment.newInstance().apply {
                fragmentVisibilityListener = this@SignInFragment
            }
            activity.addFragment(
                    applyAnimationToFragment(signUpFragment),
                    R.id.fragment,
                    true
            )
        }
        forgotPasswordTextView.setOnClickListener {
            val activity = context as AppCompatActivity
            val forgotPasswordFragment = ForgotPasswordFragment.newInstance().apply {
                fragmentVisibilityListener = this@SignInFragment
            }
            activity.addFragment(
                    applyAnimationToFragment(forgotPasswordFragment),
                    R.id.fragment,
                    true
            )
        }
        // Each social button turns on progress, records the type and builds a provider by key. The
        // result returns through `onSignInSuccess`, `onSignInError` or `onSignInCancelled`.
        googleSignInButton.setOnClickListener {
            viewModel.setProgressBarVisibility(true)
            signInType = "google"
            socialSignIn = SocialSignInFactory.build("googleplus")
            socialSignIn?.signIn(socialSignInConfig)
        }

        facebookSignInButton.setOnClickListener {
            viewModel.setProgressBarVisibility(true)
            signInType = "facebook"
            socialSignIn = SocialSignInFactory.build("Facebook")
            socialSignIn?.signIn(socialSignInConfig)
        }
        appleSignInButton.setOnClickListener {
            viewModel.setProgressBarVisibility(true)
            signInType = "apple"
            socialSignIn = SocialSignInFactory.build("AppleId")
            socialSignIn?.signIn(socialSignInConfig)
        }
    }

    /**
     * Turns off auto biometric login so that `onStart`, which runs on return from the MFA
     * activity, does not show a prompt. Nothing launches if the fragment has no activity.
     */
    private fun launchTwoFactorAuth(mfaLaunchData: SignInViewModel.MFALaunchData) {
        autoBiometricEnabled = false
        activity?.let {
            val intent = MultiFactorAuthenticationActivity.getLaunchIntent(
                    it,
                    mfaLaunchData.purpose,
                    mfaLaunchData.verificationKey,
                    mfaLaunchData.mobileNumber,
                    mfaLaunchData.userUuid
            )
            mfaActivityResultHandler.launch(intent)
        }

    }

    /**
     * When captcha is disabled or there is no site key, the token is requested at once with a null
     * captcha response. Otherwise the captcha must be solved first, and its token response is
     * passed to `getOauthToken`.
     */
    private fun handleCaptchaAuthentication(fields: SignInFields) {
        val siteKey = confHelper.hCaptchaSiteKey
        if (!confHelper.isSignInCaptchaEnabled || siteKey == null) {
            viewModel.getOauthToken(null, fields.email,
                    fields.password, null, null, null
                    , analyticsPlatformAdapter)
            return
        }

        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // Logged with status "success" when the captcha is shown, before the user has solved
            // it; failures are logged again in `onFailure`.
            analyticsPlatformAdapter.captchaDisplayed(
                    location = "signin",
                    captchaType = "native",
                    solvingStatus = "success",
                    errorCode = ""
            )
            HCaptchaHelper.verifyCaptcha(
                fragmentActivity, siteKey, confHelper.supportedLocaleLanguageTag,
                object : HCaptchaHelper.HCaptchaListener {
                    override fun onSuccess(hCaptchaTokenResponse: HCaptchaTokenResponse) {
                        viewModel.getOauthToken(
                            null, fields.email,
                            fields.password, null, null, hCaptchaTokenResponse,
                            analyticsPlatformAdapter
                        )
                        Timber.w("Signin Hcaptcha", hCaptchaTokenResponse.tokenResult)
                    }

                    // Announces the cancel message, logs the failure, and opens the connection
                    // dialog for network errors. The catch stops an exception, such as `getString`
                    // on a detached fragment, from escaping the callback.
                    override fun onFailure(e: HCaptchaException) {
                        try {
                            context?.let {
                                announce(it, getString(R.string.captcha_error_user_cancel_message))
                            }
                            analyticsPlatformAdapter.captchaDisplayed(
                                location = "signin",
                                captchaType = "native",
                                solvingStatus = "failure",
                                errorCode = e.message
                            )
                            // error id 7 and NETWORK_ERROR are HCaptchaError values
                            if ((e.hCaptchaError?.errorId == HCaptchaError.NETWORK_ERROR.errorId) ||
                                (e.hCaptchaError?.name == "NETWORK_ERROR")
                            ) {
                                connectionErrorDialog()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    override fun onOpen() {
                        //not required
                    }
                })
        }
    }

    /**
     * Logs a failed sign-in with the current `signInType`. Then it shows the wrong-credentials
     * dialog when online, or the connection dialog when offline.
     */
    private fun showInvalidCredentialDialog() {
        analyticsPlatformAdapter.signIn(
            source = origin,
            type = signInType,
            result = "failure",
            errorMessage = getString(R.string.sign_in_popup_wrong_credentials)
        )
        if (isOnline) {
            showDefaultErrorDialog(
                    title = getString(R.string.sign_in_cant_login),
                    errorMsg = getString(R.string.sign_in_popup_wrong_credentials)
            )
        } else {
            connectionErrorDialog()
        }
    }

    /**
     * Every observer is tied to `viewLifecycleOwner`, so they stop when the view is destroyed and
     * are added again with each new view.
     */
    private fun observeLiveData() {
        // `as AuthenticationActivity?` lets a null activity through but throws if the host is some
        // other activity type.
        viewModel.unreadNotificationLiveData.observe(viewLifecycleOwner, Observer {
            (activity as AuthenticationActivity?)?.onUnreadNotificationsCountChanged(it)
        })

        viewModel.resendVerificationLiveData.observe(viewLifecycleOwner, Observer {
            // Dismissing with OK also logs the user out through the SDK, so the partly signed-in
            // session is not kept.
            context?.showMaterialDialog(
                    title = R.string.resend_verification_email,
                    body = it,
                    positiveButton = android.R.string.ok,
                    positiveAction = { dialog, _ ->
                        dialog.dismiss()
                        TallatoSDK.logout(context)
                    }
            )
        })
        // After the error is shown, any social provider session is signed out so the next social
        // attempt starts fresh.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            it?.let { bmError ->
                handleError(bmError)
                socialSignIn?.signOut()
            }
        })

        viewModel.signInSuccessLiveData.observe(viewLifecycleOwner, Observer {
            analyticsPlatformAdapter.signIn(
                source = origin, type = signInType, result = "success", errorMessage = ""
            )
            user = it
            if (isBiometricSupportedAndEnabled() &&
                biometricEmail?.equals(user?.email, ignoreCase = true) != true &&
                signInType == "native"
            ) {
                biometricEmail = user?.email
                // The lambda and `onBiometricAuthenticationSuccess` both continue to the MFA
                // check, so the success path pauses until the prompt resolves.
                showBiometricPrompt {
                    checkForTwoFactorAuthAndProceed(user)
                }
                return@Observer
            }
            checkForTwoFactorAuthAndProceed(user)
        })

        // OK logs out through the SDK; the negative button asks the view model to resend the
        // verification email.
        viewModel.emailConfirmationLiveData.observe(viewLifecycleOwner, Observer {
            context?.showMaterialDialog(
                    title = R.string.sign_in_cant_login,
                    body = R.string.sign_in_email_verification_required,
                    positiveButton = android.R.string.ok,
                    negativeButton = R.string.resend_verification_email,
                    positiveAction = { dialog, _ ->
                        dialog.dismiss()
                        TallatoSDK.logout(context)
                    },
                    negativeAction = { _, _ ->
                        viewModel.resendVerificationEmail()
                    })
        })

        // Only a true value opens the dialog; false is ignored.
        viewModel.invalidUserNamePasswordLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                showInvalidCredentialDialog()
            }
        })

        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            toggleLoading(it)
        })

        viewModel.mfaLaunchLiveData.observe(viewLifecycleOwner, {
            launchTwoFactorAuth(it)
        })

        // Each emission is a form submit. It resets the type to "native", since an earlier social
        // or biometric attempt may have changed it, and checks connectivity before the captcha
        // step.
        signInBindingAdapter.signInFields.observe(viewLifecycleOwner, {
            signInType = "native"
            if (isOnline) {
                handleCaptchaAuthentication(it)
            } else {
                connectionErrorDialog()
            }
        })
    }

    /**
     * Turns off every sign-in button while loading, so a second sign-in cannot start during the
     * first.
     */
    private fun makeAllButtonEnableDisable(isLoading: Boolean) {
        appleSignInButton.isEnabled = !isLoading
        facebookSignInButton.isEnabled = !isLoading
        googleSignInButton.isEnabled = !isLoading
        signInButton.isEnabled = !isLoading
    }

    /**
     * Stored biometric credentials are removed only after a social sign-in, and only if the auto
     * biometric popup was shown.
     */
    private fun removePreviousBiometricCredentials() {
        if ((signInType == "google" ||
                signInType == "apple" ||
                signInType == "facebook") &&
            isBiometricLoginPopupDisplayed
        ) {
            BiometricKeystore.removeBiometricData(context)
        }
    }

    /**
     * A loading state also turns off auto biometric login. The progress view's visibility change
     * is animated through the root layout transition.
     */
    private fun toggleLoading(isLoading: Boolean) {
        if (isLoading) {
            autoBiometricEnabled = false
            progressViewSignIn.announceForAccessibility(getString(R.string.loading))
        }
        makeAllButtonEnableDisable(isLoading)
        hideKeyboard()
        TransitionManager.beginDelayedTransition(signInRootLayout)
        progressViewSignIn.visibility = when (isLoading) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun setupAccessibility() {
        context?.let {
            val fields = mutableListOf(
                    emailSignInTextInputEditText,
                    passwordSignInTextInputEditText
            )
            it.setCursorForEditTextInAccessibilityMode(fields)
        }
    }

    /**
     * Must run before `observeLiveData`, which observes `signInBindingAdapter.signInFields`. The
     * lifecycle owner lets the layout observe LiveData in the model.
     */
    private fun setBindingAdapterData() {
        signInBindingAdapter = SignInBindingAdapter()
        binding.model = signInBindingAdapter
        binding.config = signInBindingConfig
        binding.lifecycleOwner = viewLifecycleOwner
    }

    /**
     * The config gets this fragment both as host and as callback, which links provider results to
     * the `SocialSignInCallbacks` overrides below.
     */
    private fun setSocialConfig() {
        socialSignInConfig = SocialSignInConfig().apply {
            setActivity(this@SignInFragment)
        }
        socialSignInConfig?.setCallback(this@SignInFragment)
    }

    /**
     * Exchanges the provider token for an OAuth token with no password. The `signInType` passed on
     * is the provider's parameter, not the field.
     */
    override fun onSignInSuccess(
        accessToken: String?,
        email: String?,
        name: String?,
        signInType: String?
    ) {
        viewModel.getOauthToken(
                name, email, null, signInType, accessToken, null, analyticsPlatformAdapter
        )
    }

    /**
     * Hides progress, then shows a generic error when online or the connection dialog when
     * offline.
     */
    override fun onSignInError(
        errorCode: String?,
        errorMessage: String?,
        signInType: String?
    ) {
        viewModel.setProgressBarVisibility(false)
        if (isOnline) {
            showDefaultErrorDialog(
                    errorMsg = getString(co.tallato.sdk.R.string.something_went_wrong)
            )
        } else {
            connectionErrorDialog()
        }
    }

    override fun onSignInCancelled() {
        viewModel.setProgressBarVisibility(false)
    }

    /**
     * Error code 50000 during a biometric login gets the login-expired dialog and deletes stored
     * biometric data, so the next start won't prompt with it. Any other code, or 50000 with no
     * biometric login pending, goes to the base handler.
     */
    override fun handleError(bmError: BMError) {
        if (bmError.code != 50000 || !isBiometricLoginPending) {
            super.handleError(bmError)
        } else {
            showDefaultErrorDialog(
                    title = getString(R.string.login_expired_biometric_dialog_title),
                    errorMsg = getString(R.string.login_expired_biometric_dialog_body)
            )
            BiometricKeystore.removeBiometricData(context)
        }
    }

    /**
     * Passes the result to the active social provider first; with no provider running, only super
     * handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        socialSignIn?.activityResult(requestCode, resultCode, data, socialSignInConfig)

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds a new config on every read; the social button list is null when any part of the conf
     * chain is null.
     */
    val signInBindingConfig: SignInBindingConfig
        get() {
            return SignInBindingConfig(
                    signInLogoVisible = confHelper.isSignInLogoVisible,
                    socialSignInButtons = CustomerMobileApp.conf?.clients?.customerMobile?.socialSignInList
            )
        }

    /**
     * Turned off by loading, by MFA launch and by a child fragment covering the screen; only
     * `onVisibilityChange(false)` turns it back on.
     */
    private var autoBiometricEnabled: Boolean = true

    /**
     * Starts biometric login by itself only when it is allowed, a biometric email is stored and
     * biometrics are usable.
     */
    override fun onStart() {
        super.onStart()
        if (autoBiometricEnabled &&
            !biometricEmail.isNullOrEmpty() &&
            isBiometricSupportedAndEnabled()
        ) {
            isBiometricLoginPopupDisplayed = true
            initiateBiometricLogin()
        }
    }

    /**
     * Sets the type before calling super, so `onBiometricAuthenticationSuccess` takes the
     * decrypt-and-sign-in branch.
     */
    override fun initiateBiometricLogin() {
        signInType = "biometric"
        super.initiateBiometricLogin()
    }

    /**
     * Closing or failing the enrollment prompt after a native sign-in still goes on to the MFA
     * check, and removes stored biometric data. This happens only when a login is marked pending
     * and a user was received.
     */
    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
        viewModel.setProgressBarVisibility(false)
        if (isBiometricLoginPending && user != null && signInType == "native") {
            checkForTwoFactorAuthAndProceed(user)
            BiometricKeystore.removeBiometricData(context)
        }
    }

    /**
     * For a native sign-in, the prompt enrolls: the formatted credential is saved, then the flow
     * goes on. For a biometric sign-in, stored credentials are decrypted and sent for a token, and
     * the pending flag makes a 50000 error mean an expired stored login.
     */
    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        if (signInType == "native") {
            saveCredentialsAndPerformAction(result, signInBindingAdapter.formattedLoginCredential) {
                checkForTwoFactorAuthAndProceed(this.user)
            }
        } else if (signInType == "biometric") {
            isBiometricLoginPending = true
            decryptCredentialAndPerformAction(result) { username, password ->
                viewModel.setProgressBarVisibility(true)
                viewModel.getOauthToken(
                        null, username, password,
                        null, null, null, analyticsPlatformAdapter
                )
            }
        }
    }

    /**
     * When a "destination" extra is present, it may open Settings or Notifications, and the
     * activity always finishes. Otherwise: at task root with no deep link, it opens UseTickets and
     * then finishes with RESULT_OK. Not at task root with a deep link, it opens UseTickets and
     * then calls finishAffinity. Not at task root with no link, it only finishes with RESULT_OK.
     */
    fun navigateOnSuccess() {
        val activity: Activity = activity ?: return
        if (activity.intent.hasExtra("destination")) {
            if (activity.intent.getStringExtra("destination") == "elerts_report") {
                startActivity(
                        Intent(activity, SettingsActivity::class.java)
                        .apply {
                            putExtra("navigationToOption","elerts_report")
                        }
                )
            }
            else if(activity.intent.getStringExtra("destination") == "destination_notification"){
                startActivity(
                    Intent(activity, NotificationsActivity::class.java).apply {
                        putExtra("INTENT_KEY_EXTRA_SHOW_HAMBURGER_MENU", true)
                    }
                )
            }
            activity.finish()
            return
        }
        // Short-circuit: the cast to AuthenticationActivity runs only when the activity is not the
        // task root; a task root of another type passes through here.
        if (activity.isTaskRoot || (activity as AuthenticationActivity).deepLinkUrl != null) {
            startActivity(Intent(activity, UseTicketsActivity::class.java).apply {
                putExtra("deepLinkUrl",
                                (activity as AuthenticationActivity).deepLinkUrl)
            })
        }
        if (!(activity as AuthenticationActivity).isTaskRoot &&
                activity.deepLinkUrl != null)
            activity.finishAffinity() else {
            activity.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * While a child fragment covers the screen, auto biometric login is paused and this view's
     * content is hidden from accessibility services.
     */
    override fun onVisibilityChange(isDisplayed: Boolean) {
        autoBiometricEnabled = !isDisplayed
        binding.root.importantForAccessibility = if (isDisplayed)
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        else
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory returns the injected instance. ViewModelProvider calls it only when no
        // SignInViewModel is stored yet, so on recreation the existing one is kept and the new
        // instance is unused.
        val signInViewModel = CustomerMobileApp.appComponent.getSignInViewModel()
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = signInViewModel as T
        }).get(SignInViewModel::class.java)
        viewModel.logAccessTime()
        // Shows the rating popup once, then clears the app-wide flag so other screens don't show
        // it again.
        if (CustomerMobileApp.getIsRatingPopUPRequired() == true) {
            activity?.let {
                RatingAndFeedBackHelper(it).showRatingPopUP()
            }
            CustomerMobileApp.setRatingPopUpRequired(false)
        }
        // Returns "settings" when the key is missing or was stored as null, as `newInstance` does
        // for a null origin.
        origin = arguments?.getString("origin", "settings")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadNotification()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setBindingAdapterData()
        analyticsPlatformAdapter.signInScreenDisplayed()
        setSocialConfig()
        observeLiveData()
        handleViewClick()
        setupAccessibility()

        // With no result data, `launchPurpose` is null and goes to the else branch. A completed
        // enrollment signs in with the SDK's current user whatever the result code. Other stages
        // sign in with the returned token when the result is OK. An OK result without a token does
        // nothing; any other result just stops loading.
        mfaActivityResultHandler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val launchPurpose = result?.data?.getIntExtra("launchPurpose", MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code)
            when (launchPurpose) {
                MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code -> onSuccessSignIn(TallatoSDK.SDKUtility.getUserInfo())
                else -> {
                    if (result.resultCode == Activity.RESULT_OK) {
                        result?.data?.getStringExtra("auth_token")?.let { viewModel.signIn(it, 1) }
                    } else {
                        toggleLoading(false)
                    }
                }
            }
        }

        // Reads the host activity's intent, not this fragment's arguments, to show the ELERTS
        // notice.
        activity?.apply {
            if (intent.hasExtra("destination") && intent.getStringExtra("destination") == "elerts_report") {
                showDialog(title = getString(R.string.sign_in_elerts_alert_title),
                        content = getString(R.string.sign_in_elerts_alert_message),
                        positiveText = getString(R.string.ok))
            }
        }
    }

    companion object {
        /**
         * "origin" is always stored, even when null; "destination" is stored only when non-null.
         */
        fun newInstance(origin: String?, destination: String?): SignInFragment {
            return SignInFragment().apply {
                arguments = Bundle().apply {
                    putString("origin", origin)
                    destination?.let {
                        putString("destination", destination)
                    }
                }
            }
        }
    }
}
