/*
 * Shows the passes on one fare medium taken from the hosting activity's intent, loads its fares
 * through a view model and lets the user activate a pass from the list. onViewCreated reads the
 * fare medium, gets the view model through a factory that returns the app component's instance
 * whatever class is asked for, requests fares and then subscribes to seven LiveData streams.
 * Tapping a fare opens a confirmation or an expired-pass dialog. Activation success opens the
 * tapped fare's deep link in a Custom Tab and reloads fares, while errors show a dialog that may
 * reload them. currentDialog is the one dialog slot shared by onClick and showErrorDialog.
 */
package co.tallato.manage.available_passes

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.manage.FaresAdapter
import co.tallato.sdk.TallatoSDK

import com.afollestad.materialdialogs.MaterialDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_available_passes.*

import org.octa.tallato.R

class AvailablePassesFragment : BaseMvvmFragment() {
    /**
     * Set only in onViewCreated from the "fare_media" extra; its uuid is the key for every
     * getFares reload, so while it is null no reload happens.
     */
    private var fareMedium: FareMedium? = null
    /**
     * Stored by onClick and opened only when the view model reports activation success, so a later
     * tap replaces the link that a pending activation will open.
     */
    private var deeplinkUrl: String? = null

    /**
     * Replaces the view's accessibility delegate so its node is reported as not clickable; a null
     * view is ignored. Applied to dialog content so screen readers read the text alone.
     */
    private fun announceAccessibilityWithoutDoubleTapHint(view: View?) {
        view?.let {
            ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Without a click action, TalkBack does not announce the "double tap" hint
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
                    info.isClickable = false
                }
            })
        }
    }

    /**
     * Does nothing once the fragment is detached or when no link was stored.
     */
    private fun launchDeepLinkIntent() {
        if (activity == null) return

        deeplinkUrl?.let(::launchRedirectIntent)
    }

    /**
     * Opens the URL in a Custom Tab with the page title shown and the toolbar tinted with the
     * primary colour. Any exception from parsing or launching is caught and printed, so a failed
     * launch leaves the screen unchanged.
     */
    private fun launchRedirectIntent(urlString: String) {
        try {
            activity?.let {
                val uri = Uri.parse(urlString)
                val intent = CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setToolbarColor(ContextCompat.getColor(it, R.color.colorPrimary))
                    .build()

                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back stack once
                // the user leaves it.
                intent.intent.apply {
                    data = uri
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }

                intent.launchUrl(it, uri)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Each emission waits 5000 ms, then, if still attached, makes the empty-state layout focusable
     * and sends a focus event so accessibility services move to it. Each emission schedules its
     * own delayed event.
     */
    private fun observeAccessibilityLiveData() {
        viewModel.accessibilityLiveData.observe(this) {
            emptyStateLayout?.postDelayed({
                if (activity != null) {
                    emptyStateLayout?.isFocusable = true
                    emptyStateLayout?.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED
                    )
                }
            }, 5000)
        }
    }

    private fun observeActivationErrorLiveData() {
        // Activation failures always get a dialog whose OK reloads fares; a null message shows
        // empty content.
        viewModel.activationErrorLiveData.observe(this) { errorDetails ->
            errorDetails?.let { showErrorDialog(it.message.orEmpty(), refreshScreen = true) }
        }
    }

    private fun observeAnalyticsLiveData() {
        // The emitted pair is forwarded as its first and second values, in that order.
        viewModel.analyticsStatusMessageLiveData.observe(this) { analyticStatus ->
            analyticsPlatformAdapter.availablePassesLoaded(
                analyticStatus.first, analyticStatus.second
            )
        }
    }

    private fun observeDeepLinkActivationSuccessLiveData() {
        // Opens the stored deep link first, then requests fresh fares for the same fare medium.
        viewModel.activationSuccessLiveData.observe(this) {
            launchDeepLinkIntent()
            fareMedium?.let {
                it.uuid?.let { uuid -> viewModel.getFares(uuid) }
            }
        }
    }

    private fun observeDisplayLiveData() {
        // Error without errorTextContent leaves the layout as it was; ShowNoData offers a button
        // that finishes the activity; states not listed are ignored.
        viewModel.displayLiveData.observe(this) { display ->
            when (display) {
                is Display.EmptyState.Error -> {
                    display.errorTextContent?.let { errorTextContent ->
                        emptyStateLayout.showError(
                            drawableResourceId = display.errorImageDrawable,
                            title = display.errorTextTitle,
                            description = errorTextContent
                        )
                    }
                }
                is Display.EmptyState.ShowNoData -> {
                    emptyStateLayout.showError(
                        drawableResourceId = display.drawable,
                        title = getString(display.descriptionText),
                        description = null,
                        buttonText = getString(R.string.use_tickets_go_back),
                        buttonClick = { activity?.finish() })
                }
                is Display.EmptyState.ShowContent -> {
                    emptyStateLayout.showContent()
                }
                is Display.EmptyState.Loading -> {
                    emptyStateLayout.showLoading(
                        drawableResourceId = display.drawable,
                        title = display.title
                    )
                }
                else -> Unit
            }
        }
    }

    private fun observeErrorLiveData() {
        // Null error details are skipped; others go to handleError.
        viewModel.errorLiveData.observe(this) { errorDetails ->
            errorDetails?.let(::handleError)
        }
    }

    private fun observeFaresLiveData() {
        // Every emission builds a new adapter in activate mode, replacing the previous list; taps
        // come back through onClick.
        viewModel.faresLiveData.observe(this) { fareList ->
            recyclerViewFares.apply {
                adapter = FaresAdapter(confHelper, fareList, FaresAdapter.MODE_ACTIVATE, null, ::onClick)
            }
        }
    }

    /**
     * All observers use the fragment as lifecycle owner and need viewModel to be assigned first.
     */
    private fun observeViewModelLiveData() {
        observeFaresLiveData()
        observeErrorLiveData()
        observeActivationErrorLiveData()
        observeDisplayLiveData()
        observeAnalyticsLiveData()
        observeAccessibilityLiveData()
        observeDeepLinkActivationSuccessLiveData()
    }

    /**
     * Stores the link before any dialog so activation success can open it. A valid pass gets a
     * Yes/No confirmation; an expired one gets a notice whose OK reloads fares. Both dialogs are
     * not cancelable, and with no activity currentDialog becomes null.
     */
    private fun onClick(deeplinkUrl: String?, uuid: String?, isPassExpired: Boolean) {
        this@AvailablePassesFragment.deeplinkUrl = deeplinkUrl

        currentDialog = activity?.let {
            when {
                !isPassExpired -> {
                    MaterialDialog.Builder(it)
                        .title(R.string.fare_medium_deeplink_title)
                        .content(R.string.v3_deeplink_pass_activation_message)
                        .positiveText(R.string.v3_popup_yes)
                        .onPositive { dialog, _ ->
                            dialog.dismiss()
                            // Online, activation is sent with 0.0 for both numeric arguments; a
                            // null uuid means Yes only dismisses the dialog.
                            if (isOnline) {
                                uuid?.let { uuid -> viewModel.deepLinkPassActivation(uuid, 0.0, 0.0) }
                            }
                            else {
                                // The offline message comes from the SDK's response-code lookup
                                // and does not reload fares.
                                TallatoSDK.ResponseCode.getResultMessage(128).let { errorMessage ->
                                    showErrorDialog(errorMessage, false)
                                }
                            }
                        }
                        .negativeText(R.string.v3_popup_no)
                        .onNegative { dialog, _ -> dialog?.dismiss() }
                        .cancelable(false)
                        .show()
                }
                else -> {
                    MaterialDialog.Builder(it)
                        .title(R.string.popup_error)
                        .content(R.string.fare_medium_popup_pass_expired)
                        .positiveText(R.string.ok)
                        .onPositive { dialog, _ ->
                            dialog.dismiss()
                            fareMedium?.let { fareMedium ->
                                fareMedium.uuid?.let { uuid ->
                                    viewModel.getFares(uuid)
                                }
                            }
                        }
                        .cancelable(false)
                        .show()
                }
            }
        }

        announceAccessibilityWithoutDoubleTapHint(currentDialog?.contentView)
    }

    /**
     * Assigned in onViewCreated; observers and dialog callbacks read it, so none of them may run
     * earlier.
     */
    lateinit var viewModel: AvailablePassesViewModel

    /**
     * Holds the latest dialog from either onClick or showErrorDialog.
     */
    private var currentDialog: MaterialDialog? = null

    /**
     * Dismisses the previous dialog so one error dialog is shown at a time; refreshScreen decides
     * whether OK reloads fares.
     */
    private fun showErrorDialog(errorMessage: String, refreshScreen: Boolean) {
        currentDialog?.dismiss()

        currentDialog = activity?.let { activity ->
            MaterialDialog.Builder(activity)
                .title(R.string.v3_popup_error)
                .content(errorMessage)
                .positiveText(R.string.v3_popup_ok)
                .onPositive { dialog, _ ->
                    dialog?.dismiss()
                    if (refreshScreen) {
                        fareMedium?.let { fareMedium ->
                            fareMedium.uuid?.let { uuid ->
                                viewModel.getFares(uuid)
                            }
                        }
                    }
                }
                .cancelable(false)
                .show()
        }

        announceAccessibilityWithoutDoubleTapHint(currentDialog?.contentView)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        LayoutInflater.from(context)
            .inflate(R.layout.fragment_available_passes, container, false)

    /**
     * Filled by onInject through the app component.
     */
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the extra the method returns here: no texts, no view model and no observers are
        // set up.
        fareMedium = activity?.intent?.getParcelableExtra("fare_media") ?: return

        textViewFareMediaNickname.text = fareMedium?.nickname

        // The fare_medium_id string is used as a format pattern with the printed card number as
        // its argument.
        textViewId.text = textViewId.context.getString(R.string.fare_medium_id).format(
            fareMedium?.printedCardNumber
        )

        val availablePassViewModel = CustomerMobileApp.appComponent.availablePassViewModel
        // The factory ignores the requested class and casts the app component's view model to it.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = availablePassViewModel as T
            }
        ).get(AvailablePassesViewModel::class.java)

        // Fares are requested before observers attach; LiveData hands its latest value to
        // observers added later, so the result is still shown.
        fareMedium?.uuid?.let { fareMediumUUID ->
            viewModel.getFares(fareMediumUUID)
        }

        observeViewModelLiveData()
    }

    companion object {

        /**
         * Takes no arguments; the fare medium comes from the activity's intent instead.
         */
        fun newInstance() = AvailablePassesFragment()
    }
}
