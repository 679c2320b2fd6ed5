/*
 * Shows the change password form, sends it, and animates a success state before closing the
 * activity. FormlyAdapter streams text changes into formValues and reports button clicks. A click
 * validates the form and calls the view model, and onChangePassword then drives the loading state.
 * When biometric login is set up, success first shows a prompt to update the stored credential.
 * Both biometric callbacks then lead to the same success animation.
 */
package co.tallato.authentication.change_password

import android.os.Bundle
import android.transition.TransitionManager
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.biometric.BaseBiometricFragment
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.domain.interactor.authentication.ChangePasswordRequestValues
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Result
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import kotlinx.android.synthetic.main.fragment_change_password.*
import org.octa.tallato.R
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ChangePasswordFragment : BaseBiometricFragment() {
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    @Inject
    lateinit var changePasswordViewModel: ChangePasswordViewModel

    private val subscriptions: CompositeSubscription = CompositeSubscription()
    private lateinit var formlyAdapter: FormlyAdapter
    private val formValues: MutableMap<String, String> = mutableMapOf()

    /**
     * Only the button keyed "change_password" does anything. Validation is switched on before
     * isValid is read, and an offline device gets the connection dialog instead of a request.
     */
    private val onButtonClicked: (Formly) -> Unit = { formly ->
        hideKeyboard()

        when (formly.key) {
            "change_password" -> formlyAdapter.apply {
                this.enableValidation()
                if (this.isValid) {
                    if (isOnline) {
                        changePassword()
                    } else
                        connectionErrorDialog()
                }
            }
        }
    }

    /**
     * Each emission hides loading first and only Loading shows it again, so the indicator follows
     * the latest state.
     */
    private val onChangePassword = { result: Result<Boolean>? ->
        hideLoading()
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {
                // For biometric
                if (!biometricEmail.isNullOrEmpty() && isBiometricSupportedAndEnabled()) {
                    // The prompt's outcome arrives through onBiometricAuthenticationSuccess or
                    // onBiometricAuthenticationError, which both end in
                    // onChangePasswordSuccessful.
                    showUpdateBiometricPrompt { onChangePasswordSuccessful() }
                } else onChangePasswordSuccessful()
                // Success is logged as soon as the request succeeds, even while the biometric
                // prompt is still open.
                analyticsPlatformAdapter.passwordChanged("success","")
            }
            is Result.Failure -> {
                // Only the first error in bmError is handled and reported.
                val errorType = result.bmError.first()
                handleError(errorType)
                analyticsPlatformAdapter.passwordChanged("failure",errorType.message)
            }
            null -> Unit
        }
    }

    /**
     * Clears the button spinner so it does not stay on behind the update dialog.
     */
    override fun showAppUpdateDialog(message: String?) {
        hideLoading()
        super.showAppUpdateDialog(message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changePasswordList?.layoutManager = LinearLayoutManager(context)
        formlyAdapter = FormlyAdapter(changePasswordList, fragmentManager)
        // Both subscriptions are made before the adapter is attached and filled, so no click or
        // text change is missed.
        subscriptions.add(formlyAdapter.buttonClicks()?.subscribe(onButtonClicked))
        subscriptions.add(formlyAdapter.textChanges().subscribe(updateFormlyModel))

        checkmark?.setMaterialWidth(Util.dpToPx(2.0))
        changePasswordList?.adapter = formlyAdapter
        loadForms()
    }

    companion object {
        fun newInstance(): ChangePasswordFragment = ChangePasswordFragment()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The enter transition stays postponed until loadForms posts startPostponedEnterTransition
        // after the list is filled.
        postponeEnterTransition()
        val activity = this.activity as AuthenticationActivity
        activity.supportActionBar?.setTitle(getString(R.string.settings_change_password))
        activity.enableOrDisableDrawerHack(true)
        setDefaultErrorTitle(getString(R.string.change_password_failed))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onDestroyView() {
        // clear() unsubscribes but keeps the CompositeSubscription usable, so a re-created view
        // can add new subscriptions.
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun changePassword() {
        // The fragment is the lifecycle owner, so results that arrive after it is destroyed are
        // not delivered.
        changePasswordViewModel.changePassword(ChangePasswordRequestValues(formValues))
                .observe(this, onChangePassword)
    }

    private fun loadForms() {
        val forms = changePasswordViewModel.getForms()

        formlyAdapter.setFormlyList(forms)
        changePasswordList?.post {
            startPostponedEnterTransition()
        }
    }

    /**
     * Runs two chained 300 ms transitions. The first hides the form and centres the container. The
     * second shows the success text and checkmark, then selects the checkmark. The activity is
     * finished 400 ms later unless it is gone or already finishing.
     */
    private fun onChangePasswordSuccessful() {
        hideLoading()
        val firstTransition = SuperAutoTransition()
        firstTransition.duration = 300
        firstTransition.interpolator = LinearOutSlowInInterpolator()
        firstTransition.doOnEnd {
            val secondTransition = SuperAutoTransition()
            secondTransition.duration = 300
            secondTransition.doOnEnd {
                checkmark.isSelected = true
                checkmark?.postDelayed({
                    if (activity != null && !activity!!.isFinishing) {
                        activity?.finish()
                    }
                }, 400)
            }
            TransitionManager.beginDelayedTransition(root_layout, secondTransition)
            // For accessibility
            if (view != null) {
                // Reads the success text aloud for screen readers before the text becomes visible.
                view!!.announceForAccessibility(changePasswordSuccess!!.text)
            }
            changePasswordSuccess?.visibility = View.VISIBLE
            checkmark?.visibility = View.VISIBLE

        }
        TransitionManager.beginDelayedTransition(root_layout, firstTransition)
        changePasswordList?.visibility = View.GONE
        changePasswordListContainer?.gravity = Gravity.CENTER

    }

    private fun showLoading() {
        hideKeyboard()
        // The key matches the form button that onButtonClicked handles.
        formlyAdapter.setLoading("change_password", true)
    }

    private fun hideLoading() {
        formlyAdapter.setLoading("change_password", false)
    }

    /**
     * Stores each field's value under its formly key with whitespace trimmed, and a later edit
     * replaces the earlier value. ChangePasswordRequestValues and the biometric credential both
     * read this map.
     */
    private val updateFormlyModel = { value: Pair<Formly, String> ->
        val key = value.first.key
        formValues[key] = value.second.trim()
    }

    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
        // Successful change password even if biometrics is interrupted
        if (isBiometricLoginPending) {
            onChangePasswordSuccessful()
            BiometricKeystore.removeBiometricData(context)
        }
    }

    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {

        if (isBiometricLoginPending) {
            // Stores a credential built from biometricEmail and the "new_password" value, then
            // runs the success animation.
            saveCredentialsAndPerformAction(result,
                    changePasswordViewModel.getFormattedLoginCredential(biometricEmail, formValues["new_password"]),
                    proceedAction = { onChangePasswordSuccessful() })
        }
    }

}
