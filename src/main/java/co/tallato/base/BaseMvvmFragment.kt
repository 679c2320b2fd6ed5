/*
 * A base fragment for MVVM screens that gets its dependencies from the subclass's onInject in
 * onCreate. It follows network state between onStart and onStop and keeps the last result in
 * isOnline. It shows MaterialDialog-based dialogs and routes BMError codes to logout, session,
 * device or update dialogs. It also builds ViewModels through ViewModelProvider and can install a
 * custom in-app messaging display on resume. onInject must fill the injected fields before
 * anything here reads them: onCreate reads confHelper, and onStart reads rxUtils.
 */
package co.tallato.base

import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.domain.model.common.BMError
import co.tallato.helpers.ConfHelper
import co.tallato.helpers.RxUtils
import co.tallato.sdk.TallatoSDK
import co.tallato.widgets.util.displayInAppNativeDialog
import co.tallato.widgets.util.toBMInAppMessage

import com.afollestad.materialdialogs.MaterialDialog
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.google.firebase.inappmessaging.FirebaseInAppMessaging

import javax.inject.Inject

import org.octa.tallato.R

import rx.Subscription

abstract class BaseMvvmFragment : Fragment() {
    /**
     * Fragment injection using Kotlin's lateinit
     */
    @Inject
    lateinit var rxUtils: RxUtils

    @Inject
    lateinit var confHelper: ConfHelper
    /**
     * Set by initNetworkScanning and cancelled by unSubscribe, both in onStop and before each new
     * subscription, so at most one connectivity watch runs per fragment.
     */
    private var networkSubscription: Subscription? = null
    /**
     * Stays false until the first CONNECTED emission, so handleError treats any error that arrives
     * before that as offline.
     */
    protected var isOnline: Boolean = false
        private set
    /**
     * Filled in onCreate, and can be replaced through setDefaultErrorTitle; being lateinit,
     * reading it before onCreate throws.
     */
    private lateinit var defaultErrorTitle: String
    /**
     * Set to `false` to disable network scanning in [onStart]
     */
    var initNetworkScanningInOnStart = true

    /**
     * For injecting the dependency graph.
     */
    abstract fun onInject()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the next lines, because confHelper is lateinit and would throw if it
        // were read uninjected.
        onInject()
        defaultErrorTitle = getString(R.string.popup_error)
        // Read only in onResume; it is taken once per creation, so a configuration change made
        // later is not seen until the fragment is recreated.
        usingCustomInAppMessagingUI = confHelper.isUsingCustomInAppMessagingUI()
    }

    override fun onDestroyView() {
        hideKeyboard()
        // Reports the view as hidden and drops the listener, so a new listener must be assigned
        // for the next view.
        fragmentVisibilityListener?.onVisibilityChange(false)
        fragmentVisibilityListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (usingCustomInAppMessagingUI) {
            // Runs on every resume, so the app-wide display component last set belongs to the most
            // recently resumed fragment using this option.
            setInAppMessageDisplayComponent()
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        if (initNetworkScanningInOnStart) {
            // initNetworkScanning cancels any earlier subscription first, so repeated starts never
            // stack watchers.
            initNetworkScanning()
        }
        setUpColors()
        hideKeyboard()
        // Visibility true is reported here, while false is reported from onDestroyView, not from
        // onStop.
        fragmentVisibilityListener?.onVisibilityChange(true)
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        unSubscribe()
    }

    /**
     * Hook for subclasses, run on every onStart before the keyboard is hidden.
     */
    protected open fun setUpColors() {

    }

    /**
     * This fragment's view model: the one kept for it, else the one [provider] makes.
     */
    protected inline fun <reified VM : ViewModel> createViewModel(crossinline provider: () -> VM): VM =
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory returns provider()'s result for any class
            // asked; ViewModelProvider calls it only when no instance is stored yet.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = provider() as T
        })[VM::class.java]

    /** This fragment's view model of [viewModelClass]: the one kept for it, else [viewModel]. */
    fun <T : ViewModel> getViewModel(viewModelClass: Class<T>, viewModel: T): T =
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The viewModel argument is already built by the caller even when a stored instance is
            // returned instead and the argument is discarded.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
        })[viewModelClass]

    /** A factory for the app component's view model of [viewModelClass] (as BaseActivity's). */
    fun <T : ViewModel> createViewModel(viewModelClass: Class<T>): ViewModelProvider.Factory =
        componentViewModelFactory(viewModelClass)

    /** The same factory under the name some fragments call. */
    fun <T : ViewModel> createViewModelFactory(viewModelClass: Class<T>): ViewModelProvider.Factory =
        componentViewModelFactory(viewModelClass)

    /** This fragment's view model: the one kept for it, else the app component's. */
    protected inline fun <reified VM : ViewModel> createViewModel(): VM =
        ViewModelProvider(this, componentViewModelFactory(VM::class.java))[VM::class.java]

    /**
     * Called if this fragment is currently in online state
     */
    open fun onOnline() = Unit

    /**
     * Called if this fragment is currently in offline state
     */
    open fun onOffline() = Unit

    protected fun hideKeyboard() {
        // requireActivity throws if the fragment is not attached.
        val imm = requireActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // With no view there is no window token, so nothing is hidden.
        view?.run {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    open fun connectionErrorDialog(@StringRes positiveTextId: Int = R.string.popup_dismiss, enableNegativeAction: Boolean = false, @StringRes negativeTextId: Int = R.string.popup_cancel, finishOnDismiss: Boolean = false,
                                   positiveAction: () -> Unit = {}, negativeAction: () -> Unit = {}) {
        val title: String = getString(R.string.change_password_popup_conErrorTitle)
        val message: String = getString(R.string.change_password_Popup_con_error_body)
        val positiveButtonText: String = getString(positiveTextId)
        // An empty string makes createDialog leave out the negative button, so the negative action
        // is offered only when enableNegativeAction is true.
        val negativeButtonText: String = if (enableNegativeAction) getString(negativeTextId) else ""
        showDialog(title, message, positiveButtonText, negativeButtonText, finishActivity = finishOnDismiss, positiveAction = positiveAction, negativeAction = negativeAction)
    }

    private fun createDialog(title: String, content: String, positiveText: String, negativeText: String, cancelable: Boolean, iconDrawable: Drawable?, finishActivity: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit): MaterialDialog.Builder {
        // On the positive button, the dialog is dismissed, then positiveAction runs, then the
        // activity is finished if finishActivity is set, in that order.
        val builder: MaterialDialog.Builder = MaterialDialog.Builder(requireContext()).title(title).content(content).cancelable(cancelable).positiveText(positiveText).positiveColor(confHelper.getDataThemeAccentColor()).onPositive { dialog, _ ->
            dialog.dismiss()
            positiveAction.invoke()
            if (finishActivity) requireActivity().finish()
        }

        iconDrawable?.run {
            builder.icon(this)
        }

        // An empty negativeText means the dialog has no negative button, and negativeAction is
        // never called.
        if (negativeText.isNotEmpty()) {
            builder.negativeText(negativeText).onNegative { dialog, _ ->
                negativeAction.invoke()
                dialog.dismiss()
            }
        }

        return builder
    }

    /*****************************************************************************************************************
     *
     *
     *                                  NETWORK
     *
     *
     *
     *******************************************************************************************************************/
    private fun unSubscribe() {
        if (networkSubscription != null && !networkSubscription!!.isUnsubscribed) {
            networkSubscription!!.unsubscribe()
        }
    }

    /**
     * Initializes the network scanning. Called in [onStart] unless [initNetworkScanningInOnStart] is false.
     */
    private fun initNetworkScanning() {
        unSubscribe()
        // The watch uses the application context, and emissions pass through rxUtils' schedulers
        // before the state is checked.
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(requireContext().applicationContext)
                .compose(rxUtils.applySchedulers())
                .distinctUntilChanged()
                .subscribe { connectivity ->
                    when (connectivity.state) {
                        // States outside these four fall to the empty else, leaving isOnline and
                        // the callbacks untouched.
                        NetworkInfo.State.DISCONNECTED, NetworkInfo.State.UNKNOWN, NetworkInfo.State.SUSPENDED -> {
                            isOnline = false
                            onOffline()
                        }

                        NetworkInfo.State.CONNECTED -> {
                            isOnline = true
                            onOnline()
                        }
                        else -> {

                        }
                    }
                }
    }

    /*****************************************************************************************************************
     *
     *
     *                                  ERROR DIALOGS
     *
     *
     *
     *******************************************************************************************************************/

    open fun setDefaultErrorTitle(errorTitle: String) {
        defaultErrorTitle = errorTitle
    }

    open fun showDialog(title: String, content: String, positiveText: String, negativeText: String = "", iconDrawable: Drawable? = null, finishActivity: Boolean = false, cancelable: Boolean = true, positiveAction: () -> Unit = {}, negativeAction: () -> Unit = {}) {
        try {
            // Any exception from building or showing the dialog is swallowed, and no dialog
            // appears; for example, requireContext throws when the fragment is detached.
            createDialog(title, content, positiveText, negativeText, cancelable, iconDrawable, finishActivity, positiveAction, negativeAction).show()
        } catch (e: Exception) {
            // do nothing
        }
    }

    open fun showDefaultErrorDialog(title: String? = null, errorMsg: String?, finishActivity: Boolean = false) {
        // A null title falls back to defaultErrorTitle, and a null message becomes empty content.
        showDialog(title ?: defaultErrorTitle, errorMsg ?: "", getString(R.string.ok), finishActivity = finishActivity)
    }

    open fun showDeviceTimeErrorDialog() {
        val errorTitle = getString(R.string.popup_error)
        val errorMsg = getString(R.string.device_clock_off_message)
        showDialog(errorTitle, errorMsg, getString(R.string.ok), positiveAction = ::onDeviceTimeErrorButtonClick)
    }

    /**
     * Called in [showDeviceTimeErrorDialog] as the positiveAction.
     */
    open fun onDeviceTimeErrorButtonClick() {

    }

    private fun showDeviceLostOrStolen() {
        val context = context
        // The logout and the dialog happen only while a context exists, and the logout runs before
        // the dialog is shown.
        context?.let {
            TallatoSDK.logout(context)
            val title = getString(R.string.device_lost_stolen_title)
            val content = getString(R.string.device_lost_stolen_body)
            val positiveButtonText = getString(R.string.ok)

            val action = this@BaseMvvmFragment::onDeviceLostOrStolenButtonClick

            showDialog(title, content, positiveButtonText, positiveAction = action)
        }
    }

    /**
     * Called in [showDeviceLostOrStolen] as the positiveAction.
     */
    open fun onDeviceLostOrStolenButtonClick() {
    }

    open fun showAppUpdateDialog(message: String?) {
        // Example: a null or empty message, such as "", uses the update_required string, while
        // "Please update" is shown as given.
        val bodyMessage = if (message == null || TextUtils.isEmpty(message)) getString(R.string.popup_update_required_message) else message

        // The logout happens at once, before the user picks Update or Exit.
        TallatoSDK.logout(context)

        val title = getString(R.string.popup_update_required_title)
        val icon = ContextCompat.getDrawable(requireContext(), android.R.drawable.ic_dialog_alert)
        val positiveButtonText = getString(R.string.update)
        val negativeButtonText = getString(R.string.exit)

        showDialog(title, bodyMessage, positiveButtonText, negativeButtonText, icon, positiveAction = {
            // opens the app's store page
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${requireActivity().packageName}"))
            requireActivity().startActivity(intent)
        }, negativeAction = {})
    }

    open fun closeSession() {
        TallatoSDK.logout(context)
        // After the logout, the activity's back handling decides where the user goes.
        activity?.onBackPressed()
    }

    private fun showSessionExpiredError(errorMsg: String) {
        val errorTitle = getString(R.string.popup_error)
        val errorMessage = errorMsg
        val positiveButtonText = getString(R.string.ok)

        showDialog(errorTitle, errorMessage, positiveButtonText, positiveAction = {
            onSessionExpiredButtonClick()
            activity?.finish()
        })
    }

    /**
     * Called in [showSessionExpiredError] as part of the positiveAction.
     */
    private fun onSessionExpiredButtonClick() {
    }

    /**
     * Example: code 50020 shows the session-expired dialog and finishes the activity on OK, and
     * its message must be non-null because of the !!. Code 401 logs out and goes back. 50011, 122
     * and 10000 each go to their own dialog.
     */
    open fun handleError(bmError: BMError) {
        when (bmError.code) {
            401 -> {
                closeSession()
            }
            50020 -> {
                showSessionExpiredError(bmError.message!!)
            }
            50011 -> {
                showDeviceLostOrStolen()
            }
            122 -> {
                showDeviceTimeErrorDialog()
            }
            10000 -> {
                showAppUpdateDialog(bmError.message)
            }
            else -> {
                // Online: CONNECTION_ERROR shows the connection dialog, and any other code shows
                // its message, or the something_went_wrong string when the message is null or
                // empty. Example: code 500 with message "" shows the default title with that
                // fallback string.
                if (isOnline) {
                    when (bmError.code) {
                        BMError.CONNECTION_ERROR -> connectionErrorDialog()
                        else -> {
                            val errorMessage: String? = bmError.message
                            if (errorMessage != null && errorMessage.isNotEmpty())
                                showDefaultErrorDialog(errorMsg = errorMessage, finishActivity = false)
                            else
                                showDefaultErrorDialog(errorMsg = getString(R.string.something_went_wrong), finishActivity = false)
                        }
                    }
                } else {
                    // Offline, every code in this branch shows the connection dialog, whatever its
                    // message.
                    when (bmError.code) {
                        BMError.CONNECTION_ERROR -> connectionErrorDialog()
                        else -> connectionErrorDialog()
                    }
                }
            }
        }
    }

    /**
     * Told true in onStart and false in onDestroyView, then cleared there.
     */
    var fragmentVisibilityListener: FragmentVisibilityListener? = null

    private fun setInAppMessageDisplayComponent() {
        // This replaces the app-wide display component; the lambda reads this fragment's context
        // when a message is shown, which is null if the fragment is detached by then.
        FirebaseInAppMessaging.getInstance().setMessageDisplayComponent { inAppMessage, callbacks ->
            val bmInAppMessage = inAppMessage.toBMInAppMessage()
            bmInAppMessage.displayInAppNativeDialog(this@BaseMvvmFragment.context, callbacks)
        }
    }

    /**
     * False until onCreate reads the setting from confHelper.
     */
    private var usingCustomInAppMessagingUI: Boolean = false
}
