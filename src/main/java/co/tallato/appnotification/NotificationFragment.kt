/*
 * Shows the notification list screen and relays its state from NotificationViewModel.
 * onViewCreated obtains the view model from the app component through a custom factory, registers
 * it as a lifecycle observer and passes the launch origin. It then subscribes to six LiveData
 * streams and wires the list, swipe-to-refresh and sign-in button to view-model callbacks. The
 * observers turn view-model events into view changes: list contents, visibility, empty state,
 * snackbars, navigation and accessibility announcements. Connectivity changes and connection
 * errors go to the view model instead of being handled here.
 */
package co.tallato.appnotification

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.appnotification.NotificationViewModel.TalkBack
import co.tallato.appnotification.NotificationViewModel.VisibilityState
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Navigate
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_notification.*
import org.octa.tallato.R

class NotificationFragment : BaseMvvmFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier, for example from onOffline, throws because it
     * is lateinit.
     */
    lateinit var viewModel: NotificationViewModel

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var notificationsAdapter: NotificationsAdapter

    //region Initialize
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = LayoutInflater.from(context).inflate(R.layout.fragment_notification, container, false)

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val origin = arguments?.getString("origin")
        val notificationViewModel = CustomerMobileApp.appComponent.getNotificationViewModel()
        viewModel = ViewModelProvider(
                this,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = notificationViewModel as T
                }
        ).get(NotificationViewModel::class.java)
                .apply {
                    // Lets the view model receive this fragment's lifecycle events.
                    lifecycle.addObserver(this)
                }
                .apply {
                    this.origin = origin
                }
        // Observers are registered before notificationsAdapter is assigned. This works because
        // LiveData delivers only once the fragment is at least STARTED, which is after this method
        // returns.
        observerLiveData()

        // The second click argument is ignored; only the notification reaches the view model.
        notificationsAdapter = NotificationsAdapter { notification, _ ->
            viewModel.onNotificationClick(notification)
        }
        notificationRecyclerView.apply {
            adapter = notificationsAdapter
        }

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.onSwipeRefresh()
        }

        signInButton.setOnClickListener {
            viewModel.onSignInClick()
        }

        analyticsPlatformAdapter.notificationScreenDisplayed()
    }

    override fun onOffline() {
        // Connectivity is stored on the view model, not in the fragment.
        viewModel.isOnline = false
    }

    override fun onOnline() {
        viewModel.isOnline = true
    }

    override fun setUpColors() {
        // Four colors cycle in the refresh spinner, taken from confHelper's theme values.
        swipeRefreshLayout.setColorSchemeColors(
                confHelper.accentThemeBacgroundColor,
                confHelper.headerThemeAccentColor,
                confHelper.backgroundThemeBackgroundColor,
                confHelper.dataThemeAccentColor
        )
        swipeRefreshLayout.setBackgroundColor(confHelper.collectionThemeBackgroundColor)
        subscribedTextView.setTextColor(confHelper.accentThemeSecondaryTextColor)
        subscribedLayout.setBackgroundColor(confHelper.accentThemeAccentColor)
        signInButton.apply {
            setTextColor(confHelper.backgroundThemeSecondaryTextColor)
            // Tinting replaces the button's background color with the theme accent.
            backgroundTintList = ColorStateList.valueOf(
                    confHelper.backgroundThemeAccentColor
            )
        }
    }
    //endregion

    //region BaseMvvmFragment overrides
    override fun connectionErrorDialog(
            positiveTextId: Int,
            enableNegativeAction: Boolean,
            negativeTextId: Int,
            finishOnDismiss: Boolean,
            positiveAction: () -> Unit,
            negativeAction: () -> Unit
    ) {
        // Every parameter is ignored. No dialog is shown; the view model is told of the error and
        // reports it through its LiveData.
        viewModel.onConnectionError()
    }
    //endregion

    //region LiveData state
    private fun observerLiveData() {
        observeDisplayLiveData()
        observeNavigationLiveData()
        observeErrorLiveData()
        observeVisibilityLiveData()
        observeAccessibilityLiveData()
        observeNotificationLiveData()
    }

    private fun observeNotificationLiveData() {
        viewModel.notificationLiveData.observe(this) {
            // Each emitted list replaces the adapter's contents.
            notificationsAdapter.setNotifications(it)
        }
    }

    private fun observeErrorLiveData() {
        viewModel.errorLiveData.observe(this) {
            // Null values are skipped; non-null errors go to the base class handleError.
            it?.let { handleError(it) }
        }
    }

    private fun observeVisibilityLiveData() {
        viewModel.visibilityStateLiveData.observe(this) { visibilityState ->
            when (visibilityState) {
                is VisibilityState.SubscribedLayout -> {
                    // value is applied directly as a View visibility constant such as View.GONE.
                    subscribedLayout.visibility = visibilityState.value
                }
                is VisibilityState.SignInButton -> {
                    signInButton.visibility = visibilityState.value
                }
                is VisibilityState.LoginLayout -> {
                    loginParentLinearLayout.visibility = visibilityState.value
                }
            }
        }
    }
    private fun observeNavigationLiveData() {
        viewModel.navigationLiveData.observe(this) {
            when (it) {
                is Navigate.AddFragment -> {
                    // Hides this fragment and adds the target with an empty tag and back-stack
                    // name, so Back removes it and shows this list again. If fragmentManager is
                    // null, nothing happens.
                    fragmentManager?.beginTransaction()
                            ?.hide(this)
                            ?.add(it.containerId, it.fragment, "")
                            ?.addToBackStack("")
                            ?.commit()
                }
                is Navigate.FinishActivity -> {
                    activity?.finish()
                }
                is Navigate.StartActivity -> {
                    startActivity(it.intent)
                }
                is Navigate.StartActivityForResult -> {
                    // Started through the activity, so the result arrives in the activity's
                    // onActivityResult, not this fragment's.
                    activity?.startActivityForResult(it.intent, it.requestCode)
                }
            }
        }
    }

    private fun observeDisplayLiveData() {
        viewModel.displayLiveData.observe(this) {
            when (it) {
                is Display.SnackBar -> {
                    // signInButton serves only as the anchor from which Snackbar finds a parent
                    // layout.
                    Snackbar.make(signInButton, it.message, it.length).show()
                }
                is Display.EmptyState.ShowContent -> {
                    emptyStateLayout.showContent()
                }
                is Display.EmptyState.Error -> {
                    // The error state is shown only when errorTextContent is non-null.
                    it.errorTextContent?.let { errorTextContent ->
                        emptyStateLayout
                                .showError(
                                        it.errorImageDrawable,
                                        it.errorTextTitle,
                                        errorTextContent
                                )
                    }
                }
                is Display.EmptyState.Loading -> {
                    emptyStateLayout.showLoading(it.drawable, it.title)
                }
                is Display.SwipeRefreshLayout -> {
                    // The spinner follows the view model, which must send false after a swipe
                    // refresh or it keeps spinning.
                    swipeRefreshLayout.isRefreshing = it.isRefreshing
                }
                else -> Unit
            }
        }
    }

    private fun observeAccessibilityLiveData() {
        viewModel.accessibilityLiveData.observe(this) {
            when (it) {
                is TalkBack.LoginLayout -> {
                    with(loginParentLinearLayout) {
                        // Focus is moved before the announcement, whose text is the string
                        // resource id in contentDescription.
                        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        announceForAccessibility(getString(it.contentDescription))
                    }
                }
            }
        }
    }

    //endregion
}
