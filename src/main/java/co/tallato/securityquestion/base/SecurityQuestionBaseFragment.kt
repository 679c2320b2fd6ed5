/*
 * Shared base for security-question screens. It inflates one layout, themes it, asks the view
 * model to load questions, and wires the view model's LiveData streams to the views and to the
 * subclass hooks. Loading state toggles the progress bar and the list. The first adapter emission
 * marks questions as fetched and reveals the form, while final answers, errors and success are
 * handed to the abstract methods. Connectivity callbacks show a no-internet overlay only until
 * questions are fetched, and reload once the device is back online.
 */
package co.tallato.securityquestion.base

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.isVisible

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.formly.FormlyUtil
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.sdk.show
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.widgets.util.hideViewGroup
import co.tallato.widgets.util.showViewGroup
import co.tallato.widgets.util.Util

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.fragment_security_question.*

import org.octa.tallato.R

abstract class SecurityQuestionBaseFragment : BaseMvvmFragment() {

    /**
     * Set true on the first adapter emission and never reset here; it decides whether going
     * offline replaces the form with the overlay and whether going online reloads.
     */
    var securityQuestionFetched = false
    /**
     * Read only when the adapter arrives, so subclasses must set it before then for the sign-out
     * button to appear.
     */
    var isSignOutButtonRequired = false
    /**
     * Holds the delayed focus runnable from showNoInternetOverlay so onDestroyView can cancel it.
     */
    private val focusHandler = Handler()

    abstract val viewModel: SecurityQuestionBaseViewModel
    abstract val submitButtonText: String

    abstract fun observeFinalSecurityQuestion(securityQuestionInfoList: ArrayList<SecurityQuestionInfo>)

    abstract fun observeError(it: BMError)

    abstract fun observeSuccess(response: SecurityQuestionsResponse)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security_question, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkmark.setMaterialWidth(Util.dpToPx(2.0))
        submitButton.text = submitButtonText
        val accentColor = confHelper.backgroundThemeAccentColor
        FormlyUtil.themeButtonBackground(submitButton.background, accentColor)
        checkmark.setCheckMarkColor(accentColor)
        val primaryTextThemeColor = confHelper.backgroundThemePrimaryTextColor

        titleTextView.setTextColor(primaryTextThemeColor)
        tv_network_error_1.setTextColor(primaryTextThemeColor)
        tv_network_error_2.setTextColor(primaryTextThemeColor)
        signOutButton.setTextColor(ColorStateList.valueOf(primaryTextThemeColor))

        // Called on every view creation, before the observers below are attached; LiveData still
        // hands its latest value to each new observer, so an early result is not lost.
        viewModel.get()

        viewModel.loadingStateLiveData.observe(viewLifecycleOwner) {
            it?.let {
                // The list is disabled while loading, and INVISIBLE keeps the progress bar's space
                // in the layout.
                recyclerView.isEnabled = !it
                progressBar.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }

        viewModel.securityQuestionsAdapterLiveData.observe(viewLifecycleOwner) {
            it?.let {
                securityQuestionFetched = true
                showViewGroup(titleTextView, recyclerView, submitButton)
                if (isSignOutButtonRequired) {
                    signOutButton.show()
                }
                recyclerView.adapter = it
                // These flags are set only after questions arrive, so screen readers reach the
                // buttons only alongside the visible form.
                submitButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                signOutButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }
        viewModel.finalQuestionAnswerLiveData.observe(viewLifecycleOwner) {
            it?.let {
                observeFinalSecurityQuestion(it)
            }
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            it?.let {
                observeError(it)
            }
        }
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            it?.let {
                observeSuccess(it)
            }
        }
        submitButton.setOnClickListener{
            hideKeyboard()
            // The keyboard is hidden first so any open answer field is dismissed before the view
            // model submits.
            viewModel.submit()
        }
        signOutButton.setOnClickListener{
            showSignOutConfirmationDialog()
        }
    }

    override fun onOffline() {
        // Once questions are shown, losing the connection keeps the form in place; only before the
        // first fetch is it swapped for the overlay.
        if (!securityQuestionFetched) {
            hideViewGroup(progressBar, recyclerView, submitButton, signOutButton)
            showNoInternetOverlay()
        }
        super.onOffline()
    }

    private fun showNoInternetOverlay() {
        showViewGroup(ll_network_connectivity_error_view)
        hideViewGroup(recyclerView, submitButton, signOutButton)
        // The 100 ms delay lets the overlay become visible before its texts are made focusable and
        // announced to accessibility services.
        focusHandler.postDelayed({
            ll_no_network_texts.isFocusableInTouchMode = true
            ll_no_network_texts.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }, 100)
    }

    override fun onOnline() {
        // While a load is in progress this returns early, skipping the reload and the super call.
        if (progressBar.isVisible) {
            return
        }
        // Reloads only when the overlay was actually shown because the first fetch never
        // succeeded.
        if (!securityQuestionFetched && ll_network_connectivity_error_view.isVisible) {
            hideViewGroup(ll_network_connectivity_error_view)
            viewModel.get()
        }
        super.onOnline()
    }

    override fun onDestroyView() {
        // A null token removes every pending runnable, so the delayed focus step cannot touch
        // views after they are destroyed.
        focusHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    protected fun showActionBar(show: Boolean) {
        // Assumes the host activity is a SecurityQuestionActivity; the cast throws for any other
        // host.
        if (activity != null && (activity as SecurityQuestionActivity).supportActionBar != null) {
            if (show) {
                (activity as SecurityQuestionActivity).supportActionBar!!.show()
            } else (activity as SecurityQuestionActivity).supportActionBar!!.hide()
        }
    }

    /**
     * Open so subclasses can replace the sign-out flow.
     */
    open fun showSignOutConfirmationDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.settings_popup_logout_confirmation_title)
            .content(R.string.settings_popup_logout_confirmation_body)
            .positiveText(R.string.settings_popup_signout)
            .negativeText(R.string.receipt_popup_cancel)
            .onPositive { dialog, which ->
                TallatoSDK.logout(requireContext())
                // Logout runs first, then finishAffinity clears this task's activities before
                // UseTicketsActivity is started fresh.
                activity?.finishAffinity()
                startActivity(Intent(activity, UseTicketsActivity::class.java))
            }
            .onNegative { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }
}
