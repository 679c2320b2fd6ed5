/*
 * Drives the sign-up screen, where a FormlyAdapter renders the form fields and text and dropdown
 * changes collect in formData and the view model. Pressing the sign_up button validates and checks
 * connectivity. It then either goes through the security-question screen (request code 115) or
 * goes straight to the optional hCaptcha step, and then calls viewModel.signUp. LiveData observers
 * react to the outcome: a returned user leads to an optional biometric prompt, then MFA enrollment
 * if enabled, then the success animation and navigation. Email-verification results show dialogs
 * that end in logout, and showLoadingTransition and hideLoadingTransition swap between the form
 * and a progress view.
 */
package co.tallato.authentication.sign_up

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.biometric.BaseBiometricFragment
import co.tallato.captcha.HCaptchaHelper
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.BMError
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.common.User
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.settings.SettingsActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.announce
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.invisible
import co.tallato.widgets.util.show
import com.afollestad.materialdialogs.MaterialDialog
import com.hcaptcha.sdk.HCaptchaError
import com.hcaptcha.sdk.HCaptchaException
import com.hcaptcha.sdk.HCaptchaTokenResponse
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_sign_up.*
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * Flow name passed as the first argument to every captchaDisplayed analytics call from this
 * screen.
 */
private const val CAPTCHA_ON_SIGN_UP = "signup"

class SignUpFragment : BaseBiometricFragment() {

    /**
     * Created in onViewCreated and cleaned up in onDestroyView; its button, text and dropdown
     * streams feed this fragment.
     */
    private lateinit var formlyAdapter: FormlyAdapter

    /**
     * Assigned in onViewCreated, so it must not be touched before the view exists.
     */
    lateinit var viewModel: SignUpViewModel

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Registered in onViewCreated and launched only by checkAndLaunchTwoFactorAuth. RESULT_OK
     * continues to onUserSignedIn with the view model's current user; any other result restores
     * the form and logs out.
     */
    lateinit var mfaActivityResultHandler: ActivityResultLauncher<Intent>

    /**
     * Holds the three adapter subscriptions and is cleared in onDestroyView so no emission reaches
     * a destroyed view; clear() leaves it usable for a recreated view.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Field key to trimmed value, filled by updateFormlyModel and passed as-is to
     * viewModel.signUp; a repeated key overwrites the earlier value.
     */
    private val formData = mutableMapOf<String, Any>()
    /**
     * User returned by sign-up, kept because the biometric callbacks receive no user yet must
     * continue the same flow.
     */
    private var pendingBiometricUser: User? = null

    /**
     * Set in onCreate; baseline for both analytics durations.
     */
    private var createdTimeMillis: Long = 0
    /**
     * Set just before captcha or sign-up starts, on both the direct path and the security-question
     * path; zero until then.
     */
    private var signUpStartTimeMillis: Long = 0

    /**
     * With MFA enabled, launches enrollment and lets mfaActivityResultHandler decide the next
     * step; with no attached activity nothing happens. With MFA disabled, alternateAction runs at
     * once.
     */
    private fun checkAndLaunchTwoFactorAuth(user: User, alternateAction: () -> Unit) {
        if (confHelper.isMultiFactorAuthEnabled) {
            activity?.let { fragmentActivity ->
                val intent = MultiFactorAuthenticationActivity.getLaunchIntent(fragmentActivity, MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT)
                mfaActivityResultHandler.launch(intent)
            }
        } else {
            alternateAction.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition waits for the form data; the formData observer releases it.
        postponeEnterTransition()
        createdTimeMillis = System.currentTimeMillis()
        (activity as AuthenticationActivity?)?.run {
            if (supportActionBar != null) {
                supportActionBar?.title = getString(R.string.sign_up)
                enableOrDisableDrawerHack(true)
            }
        }
        // Required for onPrepareOptionsMenu to be called, which hides the notifications item here.
        setHasOptionsMenu(true)
    }

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun setUpColors() {
        super.setUpColors()
        rootLayoutSignUp.setBackgroundColor(confHelper.backgroundThemeBackgroundColor)
        checkmarkSignUp.setCheckMarkColor(confHelper.backgroundThemeAccentColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_notifications)?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val signUpViewModel = CustomerMobileApp.getAppComponent().getSignUpViewModel()
        // The factory ignores modelClass and hands back the app component's instance;
        // ViewModelProvider then keeps it for this owner.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = signUpViewModel as T
        })[SignUpViewModel::class.java]
        viewModel.logAccessTime()
        formlyAdapter = FormlyAdapter(recyclerViewSignUp, fragmentManager)
        // Every button tap is forwarded; onAdapterButtonClicked reacts only to the sign_up key.
        subscriptions.add(formlyAdapter.buttonClicks().subscribe { buttonItem ->
            onAdapterButtonClicked(buttonItem)
        })
        // Text edits go both to the view model and to formData, while dropdown picks below go only
        // to formData.
        subscriptions.add(formlyAdapter.textChanges().subscribe { textChange ->
            viewModel.updateLoginModel(textChange)
            updateFormlyModel(textChange)
        })
        subscriptions.add(formlyAdapter.dropdownSelects()
                .subscribe {
                    updateFormlyModel(it)
                })
        checkmarkSignUp.setMaterialWidth(Util.dpToPx(2.0))
        recyclerViewSignUp.adapter = formlyAdapter
        // Loading is asynchronous; the list arrives through the formData observer.
        viewModel.loadFormData()

        analyticsPlatformAdapter.signUpScreenDisplayed()

        viewModel.formData.observe(viewLifecycleOwner) { data ->
            data?.let {
                formlyAdapter.setFormlyList(it.toMutableList())
                // Posting to the RecyclerView defers the transition start until after the new list
                // has been handed to it.
                recyclerViewSignUp.post {
                    startPostponedEnterTransition()
                }
            }
        }

        // Every emission restores the form first, even a null one. Error code 10150030 gets a
        // non-cancelable dialog that goes back and logs failure analytics; any other error goes to
        // handleError.
        viewModel.errorLiveData.observe(viewLifecycleOwner) { error ->
            hideLoadingTransition()
            if (null != error) {
                if (10150030 == error.code) {
                    val errorMsg = error.message
                    showErrorDialogOnSignUp(errorMsg.orEmpty())
                } else {
                    handleError(error)
                }
            }
        }

        // Only true shows the verification dialog; false and null are ignored.
        viewModel.isEmailVerificationSent.observe(viewLifecycleOwner) { isSuccess ->
            isSuccess?.let {
                if (isSuccess) {
                    showEmailVerificationDialog()
                }
            }
        }

        // Existing biometric data is removed before prompting so the new account's credentials
        // replace it. If the prompt takes its alternate action, or biometrics are unavailable, the
        // flow goes straight to MFA or sign-in.
        viewModel.userData.observe(viewLifecycleOwner) { user ->
            user?.let {
                pendingBiometricUser = it
                if (isBiometricSupportedAndEnabled()) {
                    BiometricKeystore.removeBiometricData(context)
                    biometricEmail = it.email
                    showBiometricPrompt(
                            alternateAction = {
                                checkAndLaunchTwoFactorAuth(user, { onUserSignedIn(user) })
                            }
                    )
                } else {
                    checkAndLaunchTwoFactorAuth(user, { onUserSignedIn(user) })
                }
            }

        }

        // Outcome of resendVerificationEmail; any non-null value shows the result dialog.
        viewModel.isEmailVerificationSuccessful.observe(viewLifecycleOwner) { isSuccess ->
            if (isSuccess != null) {
                handleEmailVerificationResponse(isSuccess)
            }
        }

        mfaActivityResultHandler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (activity != null) {
                if (result.resultCode == Activity.RESULT_OK) {
                    viewModel.userData.value?.let { user -> onUserSignedIn(user) }
                } else {
                    hideLoadingTransition()
                    logout()
                }
            }
        }

    }

    /**
     * The message depends on isSuccess, but OK always restores the form and logs out, which pops
     * this fragment.
     */
    private fun handleEmailVerificationResponse(isSuccess: Boolean) {
        var message: String = getString(R.string.msg_verification_email_sent)

        if (!isSuccess) {
            message = getString(R.string.msg_problem_sending_verification_email)
        }
        activity?.let {
            MaterialDialog.Builder(it)
                    .title(R.string.resend_verification_email)
                    .positiveText(android.R.string.ok)
                    .content(message)
                    .onPositive { dialog, _ ->
                        hideLoadingTransition()
                        logout()
                    }
                    .show()
        }
    }


    private fun showErrorDialogOnSignUp(errorMsg: String) {
        val context = context
        context?.run {
            MaterialDialog.Builder(this)
                    .title(R.string.popup_success)
                    .content(errorMsg)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .positiveColor(confHelper.dataThemeAccentColor)
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        activity?.onBackPressed()
                    }
                    .show()

            // Example: created 90,999 ms ago gives 90 s, since TimeUnit.convert truncates.
            val signupProcessTimeSeconds = TimeUnit.SECONDS.convert(
                    (System.currentTimeMillis() - createdTimeMillis), TimeUnit.MILLISECONDS)
            // Seconds since the SDK's first-open timestamp, measured at the moment of failure.
            val appLaunchTimeMills = TimeUnit.SECONDS.convert(
                    System.currentTimeMillis() - TallatoSDK.SDKUtility.getFirstOpenTimeStamp(), TimeUnit.MILLISECONDS)

            //Log number of seconds from launch time to sign up time
            analyticsPlatformAdapter.signUp(appLaunchTimeMills, signupProcessTimeSeconds,
                    "failure", errorMsg)
        }
    }

    /**
     * The action bar is shown again in case a loading transition left it hidden.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.clear()
        showActionBar(true)
        formlyAdapter.cleanUp()
    }

    /**
     * Removes the loading transition, and clears the layout GUI
     */
    private fun hideLoadingTransition() {
        // The delayed block runs 500 ms later, when the view may be gone, hence the safe calls; it
        // brings the form back and hides the progress bar and status text.
        rootLayoutSignUp.clearAnimation()
        // Restore the form after a short delay.
        Handler().postDelayed(
                {
                    recyclerViewSignUp?.show()
                    authenticationUserName?.invisible()
                    authenticationUserName?.text = ""
                    progressBar?.invisible()
                    showActionBar(true)
                }, 500)
    }

    /**
     * Shows/hides the actionbar.
     *
     * @param visible True => Show, False => Hide.
     */
    private fun showActionBar(visible: Boolean) {
        // Acts only when hosted by an AuthenticationActivity that has a support action bar.
        if (null != activity) {
            (activity as AuthenticationActivity?)?.let {
                if (null != it.supportActionBar) {
                    if (visible) {
                        (activity as AuthenticationActivity?)?.supportActionBar?.show()
                    } else {
                        (activity as AuthenticationActivity?)?.supportActionBar?.hide()
                    }
                }
            }
        }
    }

    /**
     * Updates our form data state every time a text changes or a selection is made
     */
    private fun updateFormlyModel(values: android.util.Pair<Formly, String>) {
        formData[values.first.key] = values.second.trim()
    }

    private fun onAdapterButtonClicked(formly: Formly) {
        // enableValidation runs before isValid so invalid fields show their errors; an invalid
        // form stops here. When security questions are enabled, the timer and captcha start later
        // from handleSecurityResult.
        if ("sign_up" == formly.key) {
            hideKeyboard()
            formlyAdapter.enableValidation()
            if (formlyAdapter.isValid) {
                if (!isOnline) {
                    connectionErrorDialog()
                } else if (confHelper.isSecurityQuestionsEnabled) {
                    navigateToSecurityQuestion()
                } else {
                    signUpStartTimeMillis = System.currentTimeMillis()
                    handleCaptchaAuthentication()
                }
            }
        }
    }

    /**
     * setResult precedes finish so the caller receives the code.
     */
    private fun finishWithResult(resultCode: Int) {
        activity?.setResult(resultCode)
        activity?.finish()
    }

    /**
     * Runs after the checkmark animation and is skipped if the activity is already finishing.
     * Destination "elerts_report" opens settings at that option and finishes without setting a
     * result. Otherwise UseTicketsActivity is started first when this is the task root, since
     * finishing the root would leave the task empty, then the activity finishes with RESULT_OK.
     */
    private fun navigateAfterSignup() {
        activity?.run {
            if (!isFinishing) {
                if (intent.hasExtra("destination") && intent?.getStringExtra("destination") == "elerts_report") {
                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.putExtra("navigationToOption", "elerts_report")
                    this@SignUpFragment.startActivity(intent)
                    finish()
                } else {
                    if (isTaskRoot) {
                        this@SignUpFragment.startActivity(Intent(activity, UseTicketsActivity::class.java))
                    }
                    finishWithResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 115 is the request code used by navigateToSecurityQuestion.
        if (requestCode == 115) {
            handleSecurityResult(resultCode, data)
        }
    }

    /**
     * Without extras nothing happens. On RESULT_OK the returned questions are stored on the view
     * model before captcha and sign-up start; otherwise the same extra key is read as a BMError.
     */
    private fun handleSecurityResult(resultCode: Int, data: Intent?) {
        if (data != null && data.extras != null) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.securityQuestions = data.extras?.getParcelableArrayList(
                        "SECURITY_QUESTIONS_DATA")
                signUpStartTimeMillis = System.currentTimeMillis()
                handleCaptchaAuthentication()
            } else {
                val errorBMModel: BMError? = data.extras?.getParcelable("SECURITY_QUESTIONS_DATA")
                if (errorBMModel != null) {
                    handleError(errorBMModel)
                }
            }
        }
    }

    private fun navigateToSecurityQuestion() {
        val intent = Intent(activity, SecurityQuestionActivity::class.java)
        intent.putExtra("SECURITY_QUESTIONS_SIGN_UP", true)
        intent.putExtra("title", getString(R.string.sign_up))
        // The result comes back through onActivityResult with request code 115.
        startActivityForResult(intent, 115)
    }

    /**
     * The back stack is popped only while attached, because fragmentManager is tied to the host.
     */
    private fun logout() {
        TallatoSDK.logout(context)
        if (activity != null && isAdded) {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Captcha runs only when it is enabled and a site key exists; otherwise sign-up starts at once
     * with a null token. On captcha failure the loading view was never shown, so the form stays
     * and only network errors add a connection dialog.
     */
    private fun handleCaptchaAuthentication() {
        val siteKey = confHelper.hCaptchaSiteKey
        if (confHelper.isSignupCaptchaEnabled && siteKey != null) {
            activity?.let { activity ->
                analyticsPlatformAdapter.captchaDisplayed(CAPTCHA_ON_SIGN_UP, "", "success", "")
                HCaptchaHelper.verifyCaptcha(activity,
                        siteKey,
                        confHelper.supportedLocaleLanguageTag,
                        object : HCaptchaHelper.HCaptchaListener {
                            override fun onFailure(captchaException: HCaptchaException) {
                                context?.announce(getString(R.string.captcha_error_user_cancel_message))
                                analyticsPlatformAdapter.captchaDisplayed(CAPTCHA_ON_SIGN_UP, "", "failure", captchaException.message)
                                if (captchaException.hCaptchaError != null && captchaException.hCaptchaError.errorId == HCaptchaError.NETWORK_ERROR.errorId) {
                                    connectionErrorDialog()
                                } else if (captchaException.hCaptchaError.name == "NETWORK_ERROR") {
                                    connectionErrorDialog()
                                }
                            }

                            // Loading is shown only once a token exists, and the token is passed
                            // with formData to signUp.
                            override fun onSuccess(captchaTokenResponse: HCaptchaTokenResponse) {
                                showLoadingTransition(getString(R.string.sign_up_creating_account))
                                viewModel.signUp(formData, captchaTokenResponse, analyticsPlatformAdapter)
                                Timber.w("Signup Hcaptcha", captchaTokenResponse.tokenResult)
                            }

                            override fun onOpen() {

                            }
                        })
            }
        } else {
            showLoadingTransition(getString(R.string.sign_up_creating_account))
            viewModel.signUp(formData, null, analyticsPlatformAdapter)
        }
    }

    /**
     * The SDK is marked as awaiting logout before the non-cancelable dialog appears. OK logs out,
     * while resend shows loading and reports back through isEmailVerificationSuccessful.
     */
    private fun showEmailVerificationDialog() {
        TallatoSDK.setAwaitingLogout(context)
        activity?.let {
            MaterialDialog.Builder(it)
                    .title(R.string.APP_NAME)
                    .content(R.string.sign_up_email_verification_required)
                    .positiveText(android.R.string.ok)
                    .negativeText(R.string.resend_verification_email)
                    .cancelable(false)
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        logout()
                    }
                    .onNegative { dialog, _ ->
                        showLoadingTransition(getString(R.string.msg_request_verification_email))
                        viewModel.resendVerificationEmail()
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * Shows a loading transition.
     * The action bar is hidden and the loading image is shown.
     */
    private fun showLoadingTransition(accessibilityText: String) {

        // beginDelayedTransition must come before the view changes below so that they are
        // animated.
        val autoTransition: AutoTransition = SuperAutoTransition()
        autoTransition.interpolator = LinearOutSlowInInterpolator()
        TransitionManager.beginDelayedTransition(rootLayoutSignUp, autoTransition)

        recyclerViewSignUp?.hide()
        // Centres the progress bar and status text in the container once the list is hidden.
        listContainerSignUp?.gravity = Gravity.CENTER

        authenticationUserName?.show()
        authenticationUserName?.text = accessibilityText

        progressBar?.show()
        showActionBar(false)


        // Announce the message after a short delay.
        Handler().postDelayed({ view?.announceForAccessibility(accessibilityText) }, 300)
    }

    /**
     * When detached, only the form is restored. Otherwise the name and checkmark animate in over
     * 300 ms, and at the end of that transition the checkmark is selected and navigateAfterSignup
     * runs 500 ms later.
     */
    private fun onUserSignedIn(user: User) {
        if (isAdded) {
            progressBar?.invisible()

            val autoTransition = SuperAutoTransition()
            autoTransition.duration = 300
            autoTransition.doOnEnd {
                checkmarkSignUp?.let { checkMarkView ->
                    checkMarkView.isSelected = true
                    checkmarkSignUp?.postDelayed({
                        navigateAfterSignup()
                    }, 500)
                }

            }
            authenticationUserName?.text = ""
            rootLayoutSignUp.clearAnimation()


            TransitionManager.beginDelayedTransition(rootLayoutSignUp, autoTransition)
            // Shows fullName if present, else email, else leaves the text empty.
            if (!TextUtils.isEmpty(user.fullName)) {
                authenticationUserName?.text = user.fullName
            } else if (!TextUtils.isEmpty(user.email)) {
                authenticationUserName?.text = user.email
            }

            authenticationLoggedIn?.show()
            authenticationUserName?.show()
            checkmarkSignUp?.show()

            view?.announceForAccessibility(authenticationLoggedIn.text.toString() + " " + authenticationUserName.text)
            // Example: created at 1,000,000 ms and submitted at 1,045,500 ms gives 45,500 ms,
            // which truncates to 45 s.
            val signupProcessTimeSeconds = TimeUnit.SECONDS.convert(
                    (signUpStartTimeMillis - createdTimeMillis), TimeUnit.MILLISECONDS)
            // Seconds from the SDK first-open timestamp to when sign-up was submitted.
            val signUpCompletionTimeMillis = TimeUnit.SECONDS.convert(
                    signUpStartTimeMillis - TallatoSDK.SDKUtility.getFirstOpenTimeStamp(), TimeUnit.MILLISECONDS)

            //Log number of seconds from launch time to sign up time
            analyticsPlatformAdapter.signUp(signUpCompletionTimeMillis, signupProcessTimeSeconds,
                    "success", "")
        } else {
            hideLoadingTransition()
        }
    }


    /**
     * Does nothing without a pending user; otherwise it saves the view model's formatted
     * credential, then continues to MFA or sign-in.
     */
    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        pendingBiometricUser?.let { nonNullPendingBiometricUser ->
            saveCredentialsAndPerformAction(result, viewModel.getFormattedLoginCredential()) {
                checkAndLaunchTwoFactorAuth(nonNullPendingBiometricUser, { onUserSignedIn(nonNullPendingBiometricUser) })
            }
        }
    }

    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
        // Errors matter only while a biometric login is pending; the partial biometric data is
        // dropped and the flow continues without biometrics.
        if (isBiometricLoginPending) {
            pendingBiometricUser?.let { nonNullPendingBiometric ->
                BiometricKeystore.removeBiometricData(context)
                checkAndLaunchTwoFactorAuth(nonNullPendingBiometric, { onUserSignedIn(nonNullPendingBiometric) })
            }
        }
    }

    companion object {

        /**
         * Creates a new instance of [SignUpFragment].
         *
         * @return A new instance of fragment [SignUpFragment].
         */
        @JvmStatic
        fun newInstance(): SignUpFragment {
            return SignUpFragment()
        }
    }
}
