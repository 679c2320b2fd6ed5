/*
 * Shows the app support form and submits it through the view model. onViewCreated gets the view
 * model, registers its observers, connects the adapter's button clicks and text changes, and then
 * requests the forms. Each text change stores a trimmed value in formValues. The submit button
 * sends that map once the adapter validates and the device is online. A successful send hides the
 * list, shows a success message and check mark through two chained transitions, and then finishes
 * the activity.
 */
package co.tallato.nativeappsupport

import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Display
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.sdk.UserInfoDatabaseManager
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import kotlinx.android.synthetic.main.fragment_native_app_support.*
import org.octa.tallato.R
import rx.subscriptions.CompositeSubscription

/**
 * Shows the app support form and sends it through [NativeAppSupportViewModel].
 */
class NativeAppSupportFragment : BaseMvvmFragment() {
    lateinit var nativeAppSupportViewModel: NativeAppSupportViewModel
    private lateinit var formlyAdapter: FormlyAdapter

    /**
     * Holds the latest trimmed text for each form key. A later edit overwrites the earlier one,
     * and fields never edited are left out of what is sent.
     */
    private val formValues = mutableMapOf<String, String>()
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_native_app_support, container, false)

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nativeAppSupportViewModel =
                getViewModel(NativeAppSupportViewModel::class.java,
                        CustomerMobileApp.getAppComponent().getNativeAppSupportViewModel())

        observerLiveData()

        appSupportList?.layoutManager = LinearLayoutManager(context)

        formlyAdapter = FormlyAdapter(appSupportList, fragmentManager)

        // Clicks go to onButtonClicked, and every text edit updates formValues.
        subscriptions.add(formlyAdapter.buttonClicks()?.subscribe { onButtonClicked(it) })
        subscriptions.add(formlyAdapter.textChanges().subscribe { updateFormlyModel(it) })

        checkMarkAppSupport?.setMaterialWidth(Util.dpToPx(2.0))
        appSupportList?.adapter = formlyAdapter

        // Requested last, so the adapter that the form observer fills already exists.
        nativeAppSupportViewModel.getForms()
    }

    private fun observerLiveData() {
        observeFormLiveData()
        observeNativeAppSupportMailLiveData()
        observeErrorLiveData()
        observeDisplayLiveData()
    }

    /**
     * Only Loading and ShowContent are handled. Loading hides the keyboard and shows progress on
     * the submit button, whose key matches the one in onButtonClicked, and ShowContent clears that
     * progress; other states do nothing.
     */
    private fun observeDisplayLiveData() {
        nativeAppSupportViewModel.displayLiveData
                .observe(this) { display ->
                    when (display) {
                        is Display.EmptyState.ShowContent -> {
                            formlyAdapter.setLoading("app_support_submit", false)
                        }
                        is Display.EmptyState.Loading -> {
                            hideKeyboard()
                            formlyAdapter.setLoading("app_support_submit", true)
                        }
                        else -> Unit
                    }
                }
    }

    /**
     * Null errors are skipped, and any other error goes to handleError.
     */
    private fun observeErrorLiveData() {
        nativeAppSupportViewModel.errorLiveData
                .observe(this) { error ->
                    error?.let {
                        handleError(it)
                    }
                }
    }

    /**
     * Only nullness is checked, so any non-null value, even false, starts the success flow.
     */
    private fun observeNativeAppSupportMailLiveData() {
        nativeAppSupportViewModel.sentAppSupportMailLiveData
                .observe(this) { success ->
                    success?.let {
                        onAppSupportEmailSentSuccessfully()
                    }
                }
    }

    private fun observeFormLiveData() {
        nativeAppSupportViewModel
                .nativeAppSupportFormsLiveData
                .observe(this) { forms ->

                    forms?.let {
                        formlyAdapter.setFormlyList(forms)

                        appSupportList?.let {
                            // Posting to the list delays the call until the queued layout of the
                            // new items has run.
                            it.post {
                                // Resume the postponed enter transition once the list is laid out.
                                startPostponedEnterTransition()
                            }
                        }

                        // After a fixed 1000 ms delay, emoji input is disabled and the email field
                        // is filled with the stored user's email, or null when no user is stored.
                        Handler().postDelayed({
                            // Disable Emoji input
                            formlyAdapter.disableEmojiInput()

                            var userInfo = UserInfoDatabaseManager.getInstance(context).getUserFromDB()
                            formlyAdapter.setValue("email_address", userInfo?.email)
                        }, 1000)
                    }
                }
    }

    /**
     * The first transition runs for 300 ms and hides the list and centers its container. When it
     * ends, a second 300 ms transition reveals the success text and check mark. When that ends,
     * the check mark is selected and the activity finishes 2000 ms later.
     */
    private fun onAppSupportEmailSentSuccessfully() {
        val appSupportTransition = SuperAutoTransition()
        appSupportTransition.apply {
            duration = 300
            interpolator = LinearOutSlowInInterpolator()
            doOnEnd {
                val transition = SuperAutoTransition()
                transition.apply {
                    duration = 300
                    doOnEnd {
                        checkMarkAppSupport?.isSelected = true
                        checkMarkAppSupport
                                ?.postDelayed({
                                    // Finishing is skipped when the activity is gone or already
                                    // finishing.
                                    if (activity != null && activity?.isFinishing != null && !(activity?.isFinishing!!)) {
                                        activity?.finish()
                                    }
                                }, 2000)
                    }
                }

                // If the root layout is null, for example after the view is destroyed, the second
                // transition and the reveal are skipped.
                val root = root_layout ?: return@doOnEnd
                // The transition name comes from the title argument, and is null when no such
                // argument was passed.
                appSupportSuccess?.transitionName = arguments?.getString("title")

                TransitionManager.beginDelayedTransition(root, transition)
                view?.announceForAccessibility(appSupportSuccess?.text)

                appSupportSuccess?.visibility = View.VISIBLE
                checkMarkAppSupport?.visibility = View.VISIBLE
            }
        }

        // The visibility and gravity changes below follow this call, so the first transition
        // animates them.
        TransitionManager.beginDelayedTransition(root_layout, appSupportTransition)
        appSupportList?.visibility = View.GONE
        nativeAppSupportListContainer?.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onButtonClicked(formly: Formly) {
        hideKeyboard()
        when (formly.key) {
            "app_support_submit" -> {
                formlyAdapter.enableValidation()

                // Comparing with true also treats a null result from isValid as invalid.
                if (formlyAdapter.isValid() == true) {
                    if (isOnline) {
                        nativeAppSupportViewModel.sendAppSupportMail(formValues)
                    } else {
                        connectionErrorDialog()
                    }
                }
            }
            else -> Unit
        }
    }

    private fun updateFormlyModel(value: Pair<Formly, String>) {
        formValues[value.first.key] = value.second.trim()
    }

    companion object {
        fun newInstance(): NativeAppSupportFragment {
            return NativeAppSupportFragment()
        }
    }
}
