/*
 * Hosts the forgot-password form, which FormlyAdapter renders from Formly descriptions that the
 * view model loads. Text changes from the adapter build up in resetPasswordFields. A click on the
 * reset_password button validates the form, checks connectivity and hands that map to
 * ForgotPasswordViewModel. LiveData observers then render the form, errors, loading state and a
 * two-stage success animation ending in an OK button that goes back. The enter transition is
 * postponed in onCreate until form data arrives, and Rx subscriptions live from onViewCreated
 * until onDestroyView.
 */
package co.tallato.authentication.forgot_password

import android.os.Bundle
import android.transition.TransitionManager
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_forgot_password.*
import org.octa.tallato.R
import rx.subscriptions.CompositeSubscription

class ForgotPasswordFragment : BaseMvvmFragment() {

    private lateinit var formlyAdapter: FormlyAdapter


    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    lateinit var viewModel: ForgotPasswordViewModel

    private val subscriptions: CompositeSubscription = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with startPostponedEnterTransition in the formData observer, so the enter
        // transition runs only once the form list has content.
        postponeEnterTransition()
        // The host must be AuthenticationActivity, or this cast throws.
        val authenticationActivity = activity as AuthenticationActivity
        val actionBar = authenticationActivity.supportActionBar
        if (actionBar != null) {
            actionBar.title = getString(R.string.forgot_password_titile)
        }
        authenticationActivity.enableOrDisableDrawerHack(true)
        // Without this call onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        val notification = menu.findItem(R.id.action_notifications)
        // findItem returns null when the menu has no notifications item, and the safe call then
        // does nothing.
        notification?.setVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory ignores modelClass and returns this app-component instance.
        // ViewModelProvider keeps whatever the first create returns for this fragment, so later
        // lookups get that stored object.
        val forgotPasswordViewModel = CustomerMobileApp.getAppComponent().getForgotPasswordViewModel()
        // Factory that hands out the injected view model instance
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    forgotPasswordViewModel as T
            }
        )
            .get(ForgotPasswordViewModel::class.java)

        // The adapter and both subscriptions are rebuilt on every view creation. onDestroyView
        // clears them so a recreated view leaves no handlers on the old adapter.
        formlyAdapter = FormlyAdapter(forgotPasswordList, getFragmentManager())
        subscriptions.add(formlyAdapter.buttonClicks().subscribe { formly: Formly ->
            onButtonClicked(formly)
        })
        subscriptions.add(formlyAdapter.textChanges().subscribe { formlyPair -> updateFormlyModel(formlyPair) })

        forgotPasswordCheckmark.setMaterialWidth(Util.dpToPx(2.0))
        forgotPasswordList.setAdapter(formlyAdapter)
        viewModel.loadForgotPasswordForms()
        viewModel.formData.observe(viewLifecycleOwner,  {list ->
            list?.let {
                formlyAdapter.setFormlyList(it.toMutableList())
                // Posting defers the start until the list has gone through its next layout with
                // the new items.
                forgotPasswordList.post{this.startPostponedEnterTransition()}
            }
        })

        viewModel.errorLiveData.observe(viewLifecycleOwner, {  error ->
            error?.let {
                handleError(it)
                // The error message is reported as a failure each time an error value is
                // delivered.
                analyticsPlatformAdapter.forgotPassword("failure",error.message)
            }
        })
        viewModel.isResetPasswordSuccessful.observe(viewLifecycleOwner,  {isSuccess ->
            if(isSuccess) onResetPasswordSuccess()
        })
        viewModel.isLoading.observe(viewLifecycleOwner,{isLoading ->
            if(isLoading) showLoading() else hideLoading()
        })
    }

    override fun setUpColors() {
        val accentColor = confHelper.getBackgroundThemeAccentColor()
        forgotPasswordCheckmark.setCheckMarkColor(accentColor)
    }

    /**
     * Holds client_id plus one entry per form field key. Later edits to the same field overwrite
     * its value, and this map is what resetPassword sends.
     */
    private val resetPasswordFields = LinkedHashMap<String, String>()
    private fun onButtonClicked(formly: Formly) {
        hideKeyboard()
        // Only the button keyed reset_password acts. Other button clicks just hide the keyboard.
        if (formly.key == "reset_password") {
            // Validation is enabled before isValid, so field errors show on the first submit
            // attempt.
            formlyAdapter.enableValidation()
            if (formlyAdapter.isValid()) {
                if (isOnline) {
                   resetPassword()
                } else {
                    connectionErrorDialog()
                }
            }
        }
    }

    private fun updateFormlyModel(value: Pair<Formly, String>) {
        // client_id is rewritten on every text change and falls back to an empty string when
        // confHelper has none.
        resetPasswordFields["client_id"] = confHelper.clientId() ?: ""
        // Values are stored trimmed, for example "  abc " becomes "abc".
        resetPasswordFields[value.first.key] = value.second.trim()

    }

    /**
     * Stops the button's loading state first, so the spinner does not stay on behind the update
     * dialog.
     */
    override fun showAppUpdateDialog(message: String?) {
        hideLoading()
        super.showAppUpdateDialog(message)
    }


    private fun resetPassword() {
        viewModel.resetPassword(resetPasswordFields)
    }

    /**
     * First stage: a 300 ms transition hides the form and centers the container. When it ends, a
     * second 300 ms transition shows the success text and checkmark. When that ends, the checkmark
     * is selected and the OK button fades in 400 ms later.
     */
    private fun onResetPasswordSuccess() {
        analyticsPlatformAdapter.forgotPassword("success","")
        val transitionSet = SuperAutoTransition()
        transitionSet.duration = 300
        transitionSet.interpolator = LinearOutSlowInInterpolator()
        transitionSet.doOnEnd {

            val transitionSet = SuperAutoTransition()
            transitionSet.duration = 300
            transitionSet.doOnEnd{forgotPasswordCheckmark.isSelected = true
                    forgotPasswordCheckmark.postDelayed({
                        // The delayed runnable can run after the fragment has been detached, and
                        // this check skips touching its views then.
                        if (isAdded) {
                            forgotPasswordButtonOk.setVisibility(View.VISIBLE)
                            forgotPasswordButtonOk.animate().alpha(1.0f).setDuration(300)
                            forgotPasswordButtonOk.setOnClickListener(View.OnClickListener {
                                // Going back only happens while the activity exists and is not
                                // already finishing.
                                if (activity != null && !activity!!.isFinishing) {
                                    activity?.onBackPressed()
                                }
                            })
                        }
                    }, 400)
            }

            TransitionManager.beginDelayedTransition(forgotPasswordRootLayout, transitionSet)
            // Reads the success text aloud for accessibility users, because the change is only
            // visual.
            view?.announceForAccessibility(forgotPasswordSuccess.text)
            forgotPasswordSuccess.show()
            forgotPasswordCheckmark.show()
        }
        TransitionManager.beginDelayedTransition(forgotPasswordRootLayout, transitionSet)
        forgotPasswordList.hide()
        forgotPasswordListContainer.gravity = Gravity.CENTER
    }

    private fun showLoading() {
        hideKeyboard()
        // The key must match the one checked in onButtonClicked, so the spinner shows on the same
        // button that started the request.
        formlyAdapter.setLoading("reset_password", true)
    }

    private fun hideLoading() {
        formlyAdapter.setLoading("reset_password", false)
    }



    companion object {
        /**
         * Factory method to create a new instance of this fragment.
         * @return A new instance of fragment ForgotPasswordFragment.
         */
        @JvmStatic
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    override fun onDestroyView() {
        // clear unsubscribes and empties the composite but leaves it usable, so the next
        // onViewCreated can add to it again.
        subscriptions.clear()
        super.onDestroyView()
    }
}
