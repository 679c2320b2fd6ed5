/*
 * Shows an editable profile form whose fields come from Formly definitions, fills it with the
 * loaded user and sends the edits back through the view model. onViewCreated builds the
 * FormlyAdapter and subscribes to its button, text and dropdown streams, then launches loadFormly,
 * which sets the form and only afterwards observes the user so that updateUserDetails has fields
 * to fill. Edits collect in formlyValues; the "update" button validates, checks connectivity, may
 * ask the user to confirm an email change, then calls updateUser, which runs an hCaptcha check
 * first when the configuration enables it. On success a two-stage transition shows a checkmark,
 * then the session ends if the email changed and the activity finishes. The state shared across
 * these steps is user, emailChanged, requiresEmailVerification and formlyValues.
 */
package co.tallato.authentication.account_management

import android.os.Bundle
import android.transition.TransitionManager
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.authentication.delete_account.InitDeleteAccountFragment
import co.tallato.base.BaseMvvmFragment
import co.tallato.captcha.HCaptchaHelper
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.common.api_response_data.UserProfileData
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.common.User
import co.tallato.widgets.CheckMarkView
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.announce
import co.tallato.widgets.util.replaceFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.hcaptcha.sdk.HCaptchaError
import com.hcaptcha.sdk.HCaptchaException
import com.hcaptcha.sdk.HCaptchaTokenResponse
import java.util.LinkedHashMap
import javax.inject.Inject
import kotlinx.coroutines.launch
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * The host must be an AuthenticationActivity, because onCreateView and the delete-account branch
 * cast activity to it.
 */
class AccountManagementFragment : BaseMvvmFragment() {

    /**
     * Filled by onInject through the application component.
     */
    @Inject
    lateinit var accountManagementViewModel: AccountManagementViewModel
    
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Last user loaded from the server; its email is the baseline that text changes are compared
     * against to set emailChanged.
     */
    private var user: User? = null
    /**
     * Set only by the email text-change handler, and read when "update" is pressed and again just
     * before the activity finishes.
     */
    private var emailChanged: Boolean = false
    private lateinit var formlyAdapter: FormlyAdapter
    /**
     * Request body for updateUser, keyed by Formly key and kept in insertion order; only
     * updateFormlyModel writes it, so a later edit of the same key replaces the earlier value.
     */
    private val formlyValues = LinkedHashMap<String, Any>()
    /**
     * Nullable, but it is only compared with == true, so false and null both turn off email-change
     * tracking.
     */
    private var requiresEmailVerification: Boolean? = false

    /**
     * Holds the adapter stream subscriptions made in onViewCreated and is cleared in
     * onDestroyView.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * The loading flag is keyed by "update", the same key that onButtonClicked uses for the submit
     * button.
     */
    private fun hideLoading() {
        formlyAdapter.setLoading("update", false)
    }

    /**
     * Enter transition was postponed in onCreate; posting to the list resumes it once the form has
     * been laid out, and the user is observed only after the fields exist.
     */
    private suspend fun loadFormly() {
        val result: List<Formly> = accountManagementViewModel.getFormly()
        formlyAdapter.setFormlyList(result.toMutableList())
        view?.findViewById<LinearRecyclerView>(R.id.accountManagementList)?.post { startPostponedEnterTransition() }
        accountManagementViewModel.getUser().observe(this) { onGetUserResult(it) }
    }

    /**
     * Dispatches on the clicked field's key; keys not listed are ignored.
     */
    private fun onButtonClicked(formly: Formly) {
        hideKeyboard()
        when (formly.key) {
            "init_delete_account" -> replaceFragment(activity as AuthenticationActivity, InitDeleteAccountFragment.newInstance(), R.id.fragment, true)
            "delete_account" -> {

            }
            "update" -> {
                // Validation is switched on before isValid, and nothing is sent while the form is
                // invalid.
                formlyAdapter.enableValidation()
                if (formlyAdapter.isValid()) {
                    // When offline no request is made and the inline connection error with a retry
                    // is shown instead.
                    if (this@AccountManagementFragment.isOnline) {
                        // A changed email needs explicit confirmation in a dialog before the
                        // update goes out.
                        if (emailChanged) {
                            showVerifyEmailDialog()
                        } else {
                            updateUser()
                        }
                    } else {
                        connectionErrorDialog()
                    }
                }
            }
        }
    }

    /**
     * hideLoading runs first for every emission, so only the Loading branch leaves the button
     * spinner on.
     */
    private fun onGetUserResult(result: Result<UserProfileData>?) {
        hideLoading()
        result?.apply {
            Timber.tag("AccountManagement").d("OnGetUserResult : ${Thread.currentThread().name}")
            when (this) {
                is Result.Loading -> {
                    showLoading()
                }
                is Result.Success -> {
                    // Switches the empty-state layout from its placeholder to the form.
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()
                    updateUserDetails(data)
                    analyticsPlatformAdapter.profileLoadingCompleted("success", "")
                }
                is Result.Failure -> {
                    // Only the first reported error is handled and sent to analytics.
                    val error = bmError.first()
                    handleError(error)
                    analyticsPlatformAdapter.profileLoadingCompleted("failure", error.message)
                }
            }
        }
    }

    /**
     * The captcha response is passed along so the token can be marked used, whether the update
     * succeeded or failed; it is null when no captcha was run.
     */
    private fun onUpdateUserResult(result: Result<UserProfileData>?, captchaTokenResponse: HCaptchaTokenResponse?) {
        hideLoading()
        result?.apply {
            when (this) {
                is Result.Loading -> {
                    showLoading()
                }
                is Result.Success -> {
                    captchaTokenResponse?.apply {
                        markUsed()
                        analyticsPlatformAdapter.captchaVerification("update_profile", "", "success", "")
                    }
                    // The updated user is pushed to the SDK only when the configuration enables
                    // it.
                    if (confHelper.isElertSdkEnabled()) {
                        Util.userUpdate(activity?.application, data?.user)
                    }
                    updateUserSuccessful()
                    analyticsPlatformAdapter.profileUpdated("success", "")
                }
                is Result.Failure -> {
                    val error = bmError.first()
                    handleError(error)
                    captchaTokenResponse?.apply {
                        markUsed()
                        analyticsPlatformAdapter.captchaVerification("update_profile", "", "failure", error.message)
                    }
                    analyticsPlatformAdapter.profileUpdated("failure", error.message)
                }
            }
        }
    }

    private fun showLoading() {
        hideKeyboard()
        formlyAdapter.setLoading("update", true)
    }

    /**
     * The dialog cannot be dismissed by tapping outside; only OK goes on to updateUser, and cancel
     * leaves the form as it is.
     */
    private fun showVerifyEmailDialog() {
        MaterialDialog.Builder(activity!!)
            .title(R.string.email_verification_required)
            .positiveText(android.R.string.ok)
            .negativeText(R.string.popup_cancel)
            .content(R.string.msg_email_verification_profile_change)
            .cancelable(false)
            .onPositive { dialog, _ ->
                dialog.dismiss()
                updateUser()
            }
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Values are trimmed before storing, so "  Ann " is stored as "Ann".
     */
    private fun updateFormlyModel(value: Pair<Formly, String>) {
        formlyValues[value.first.key] = value.second.trim()
    }

    /**
     * The captcha runs only when it is enabled and a site key is configured; otherwise the update
     * is sent at once with a null token.
     */
    private fun updateUser() {
       val hCaptchaSiteKey = confHelper.getHCaptchaSiteKey()
       if (confHelper.isUpdateProfileCaptchaEnabled() && hCaptchaSiteKey != null) {
            activity?.apply {
                analyticsPlatformAdapter.captchaDisplayed("update_profile","","success","")
                HCaptchaHelper.verifyCaptcha(this, hCaptchaSiteKey, confHelper.getSupportedLocaleLanguageTag(), object : HCaptchaHelper.HCaptchaListener {

                    // Every failure announces the cancel message for accessibility, and network
                    // errors also show the connection error view.
                    override fun onFailure(captchaException: HCaptchaException) {
                        context?.apply { announce(this, getString(R.string.captcha_error_user_cancel_message)) }
                        analyticsPlatformAdapter.captchaDisplayed("update_profile","","failure",captchaException.message)
                        // A network failure is recognised either by its error id or by its error
                        // name.
                        if (captchaException.hCaptchaError != null && captchaException.hCaptchaError.errorId == HCaptchaError.NETWORK_ERROR.errorId){
                            connectionErrorDialog()
                        }else if (captchaException.hCaptchaError.name == "NETWORK_ERROR"){
                            connectionErrorDialog()
                        }
                    }

                    override fun onSuccess(captchaTokenResponse: HCaptchaTokenResponse) {
                        // The token goes both to the request and to the result handler, which
                        // marks it used; the observer is tied to the view lifecycle.
                        accountManagementViewModel.updateUser(formlyValues, captchaTokenResponse).observe(viewLifecycleOwner) { onUpdateUserResult(it, captchaTokenResponse) }
                        Timber.w("Change password Hcaptcha", captchaTokenResponse.tokenResult)
                    }

                    override fun onOpen() {

                    }

                })
            }
        } else {
            accountManagementViewModel.updateUser(formlyValues, null).observe(viewLifecycleOwner) { onUpdateUserResult(it, null) }
        }
    }

    /**
     * A null result leaves the form unchanged, and requiresEmailVerification is only overwritten
     * when the organization details supply a value.
     */
    private fun updateUserDetails(userProfileData: UserProfileData?) {
        userProfileData?.let { data ->

            data.organizationDetails?.requiresEmailVerification?.let { requiresEmailVerification = it }

            user = data.user
            user?.let { user ->
                formlyAdapter.run {
                    setValue("first_name", user.firstName)
                    setValue("last_name", user.lastName)
                    setValue("email", user.email)
                    setValue("username", user.username)
                    // Both "phone" and "mobile" are filled from user.mobile.
                    setValue("phone", user.mobile)
                    setValue("mobile", user.mobile)
                    setValue("company_name", user.companyName)

                    // Only addresses whose type contains "Shipping" fill the address fields; with
                    // two such addresses the later one wins, and missing parts become empty
                    // strings.
                    user.addresses?.forEach { (type, _, line1, line2, postalCode, city, state, country) ->
                        if (type!!.contains("Shipping")) {
                            setValue("address_line1", line1 ?: "")
                            setValue("address_line2", line2 ?: "")
                            setValue("postal_code", postalCode ?: "")
                            setValue("city", city ?: "")
                            setValue("state", state ?: "")
                            setValue("country", country ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs in stages: a 300 ms transition hides the list and centres its container, a second 300
     * ms transition shows the success text and checkmark, then the checkmark is selected and 400
     * ms later the activity finishes, about one second in total.
     */
    private fun updateUserSuccessful() {
        val autoTransition = SuperAutoTransition().apply {
            duration = 300
            interpolator = LinearOutSlowInInterpolator()
            doOnEnd {
                activity?.apply {
                    val fadeTransition = SuperAutoTransition().apply {
                        duration = 300
                        doOnEnd {
                            requireView().findViewById<CheckMarkView>(R.id.checkmark).apply {
                                isSelected = true
                                postDelayed({
                                    activity?.apply {
                                        // A changed email needs re-verification, so the session ends
                                        if (emailChanged) {
                                            TallatoSDK.logout(this@AccountManagementFragment.context)
                                        }
                                        // Avoids calling finish on an activity that is already
                                        // finishing.
                                        if (!activity!!.isFinishing) {
                                            activity?.finish()
                                        }
                                    }
                                }, 400)
                            }
                        }
                    }

                    TransitionManager.beginDelayedTransition(requireView().findViewById<NestedScrollView>(R.id.rootLayout),
                            fadeTransition)

                    // The success text is read out for accessibility users as it appears.
                    view?.run {
                        (requireView().findViewById<TextView>(R.id.accountManagementSuccess))
                                .also { requireView().announceForAccessibility(it.text) }
                    }

                    requireView().findViewById<TextView>(R.id.accountManagementSuccess).visibility = View.VISIBLE
                    requireView().findViewById<CheckMarkView>(R.id.checkmark).visibility = View.VISIBLE
                }
            }
        }

        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootLayout), autoTransition)
        requireView().findViewById<LinearRecyclerView>(R.id.accountManagementList).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.listContainer).gravity = Gravity.CENTER
    }

    /**
     * Whatever arguments are passed, the error is shown inline in the empty-state layout, and its
     * retry button reloads the form in the view lifecycle scope.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(R.drawable.error_material, R.string.network_connectivity_error, R.string.network_connectivity_error_message, R.string.popup_retry) {
            viewLifecycleOwner.lifecycleScope.launch { loadFormly() }
        }
    }

    /**
     * The enter transition is held until loadFormly posts startPostponedEnterTransition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Menu callbacks are enabled so that onPrepareOptionsMenu can clear the host's menu.
        setHasOptionsMenu(true)
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflating also sets the host toolbar title and calls the host's drawer toggle.
        val v = inflater.inflate(R.layout.fragment_account_management, container, false)
        (activity as AuthenticationActivity).apply {
            supportActionBar?.title = getString(R.string.settings_your_profile)
            enableOrDisableDrawerHack(true)
        }

        return v
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Removes every menu item while this screen is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearRecyclerView>(R.id.accountManagementList).layoutManager = LinearLayoutManager(context)

        // All three adapter streams are subscribed here and released in onDestroyView.
        formlyAdapter = FormlyAdapter(view.findViewById(R.id.accountManagementList), fragmentManager).apply {
            subscriptions.add(buttonClicks().subscribe { onButtonClicked(it) })
            subscriptions.add(textChanges().subscribe {
                if (requiresEmailVerification == true && it.first.key == "email") {
                    // Only when the organization requires email verification: true while the
                    // email field differs from the loaded email, trimmed.
                    emailChanged = user?.email != it.second.trim()
                }
                // Every text change is recorded, whether or not the email check ran.
                updateFormlyModel(it)
            })
            // Dropdown choices are recorded as they are, without the email check.
            subscriptions.add(dropdownSelects().subscribe { updateFormlyModel(it) })
        }

        // The checkmark stroke is 2 dp, converted to pixels for the current density.
        view.findViewById<CheckMarkView>(R.id.checkmark).setMaterialWidth(Util.dpToPx(2.0))

        view.findViewById<LinearRecyclerView>(R.id.accountManagementList).adapter = formlyAdapter

        // Launched in the view lifecycle scope, so loading is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            loadFormly()
        }

        view.findViewById<CheckMarkView>(R.id.checkmark).setCheckMarkColor(confHelper.getBackgroundThemeAccentColor())
    }

    override fun onDestroyView() {
        // clear unsubscribes all streams but keeps the composite usable, so a recreated view can
        // add new subscriptions.
        subscriptions.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; everything the screen shows is loaded after its view is created.
         */
        fun newInstance(): AccountManagementFragment = AccountManagementFragment()
    }
}
