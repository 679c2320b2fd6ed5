/*
 * Shows the notification settings list and keeps it in sync with NotificationSettingsViewModel.
 * onViewCreated gets the view model, subscribes to its LiveData, then wires the adapter, whose
 * toggles go back to the view model. Settings are reloaded on swipe refresh and whenever the base
 * class reports the device online. Display states drive the empty state layout, the refresh
 * spinner and analytics events. Connection problems are routed to the view model instead of the
 * base dialog.
 */
package co.tallato.notification_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_notification_settings.*

import org.octa.tallato.R

class NotificationSettingsFragment : BaseMvvmFragment() {
    @Inject lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    lateinit var viewModel: NotificationSettingsViewModel

    private lateinit var notificationsAdapter: NotificationSettingsGroupAdapter

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = LayoutInflater.from(context).inflate(R.layout.fragment_notification_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new instance comes from the app component on every call, but the provider only asks
        // the factory when none is stored for this fragment yet.
        val notificationSettingsViewModel = CustomerMobileApp.appComponent.getNotificationSettingsViewModel()
        // Hands the injected view model to the provider so it is kept across configuration changes
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and casts the same instance, so it can only serve
            // NotificationSettingsViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = notificationSettingsViewModel as T
        }).get(NotificationSettingsViewModel::class.java)
        // Observers are attached before the adapter exists, which works because LiveData only
        // delivers values once the fragment is started, after this method has assigned the
        // adapter.
        observerLiveData()

        // Each toggle passes its settings type and new checked state straight to the view model.
        notificationsAdapter = NotificationSettingsGroupAdapter { notificationSettingsTypes, isChecked ->
            viewModel.updateNotificationPermissions(notificationSettingsTypes, isChecked)
        }.also {
            notificationRecyclerView.adapter = it
        }
        // Pull to refresh reloads the settings; the spinner is stopped only when the view model
        // emits a Display.SwipeRefreshLayout state.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadNotificationSettings()
        }

    }

    /**
     * Four theme colors from confHelper become the refresh spinner's color cycle.
     */
    override fun setUpColors() {
        super.setUpColors()
        confHelper.run {
            swipeRefreshLayout.setColorSchemeColors(accentThemeBacgroundColor,
                    headerThemeAccentColor,
                    backgroundThemeBackgroundColor,
                    dataThemeAccentColor)
        }

    }

    private fun observerLiveData() {
        observeDisplayLiveData()
        observeErrorLiveData()
        observeNotificationLiveData()
        observeAccessibilityLiveData()
    }

    /**
     * For the empty state layout, TalkBack first gets a focus event on the view, then the string
     * resource is announced.
     */
    private fun observeAccessibilityLiveData() {
       viewModel.accessibilityLiveData.observe(this) {
           when (it) {
               is NotificationSettingsViewModel.TalkBack.EmptyStateLayout -> {
                   emptyStateLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                   emptyStateLayout.announceForAccessibility(getString(it.contentDescription))
               }
           }
       }
    }

    private fun observeDisplayLiveData() {
        viewModel.displayLiveData.observe(this, Observer {
            when (it) {
                is Display.EmptyState.Error -> {
                    // The error text is turned into an Int string resource id; when it is null,
                    // neither the error view nor the analytics event is produced.
                    it.errorTextContent?.toInt()?.let { contentText ->
                        emptyStateLayout.showError(it.errorImageDrawable, it.errorTextTitle, contentText)
                        analyticsPlatformAdapter.notificationSettingsLoaded("failure", getString(contentText))
                    }
                }
                is Display.EmptyState.ShowContent -> {
                    emptyStateLayout.showContent()
                    // Loaded content counts as a "success" with an empty description.
                    analyticsPlatformAdapter.notificationSettingsLoaded("success", "")
                }
                is Display.EmptyState.Loading -> {
                    emptyStateLayout.showLoading(it.drawable, it.title)
                }
                is Display.EmptyState.ShowNoData -> {
                    emptyStateLayout.showEmpty(it.drawable, it.descriptionText)
                    // An empty list also counts as "success", with the no-data text as the
                    // description.
                    analyticsPlatformAdapter.notificationSettingsLoaded("success", getString(it.descriptionText))
                }
                is Display.SwipeRefreshLayout -> {
                    swipeRefreshLayout.isRefreshing = it.isRefreshing
                }
                else -> Unit
            }
        })
    }

    private fun observeErrorLiveData() {
        viewModel.errorLiveData.observe(this, Observer {
            // Null error values are skipped.
            it?.let { handleError(it) }
        })
    }

    private fun observeNotificationLiveData() {
        viewModel.notificationSettingsLiveData.observe(this, Observer { notificationSettings ->
            notificationsAdapter.setNotificationSettings(notificationSettings)
        })
    }

    /**
     * Coming back online reloads the settings.
     */
    override fun onOnline() {
        super.onOnline()
        viewModel.loadNotificationSettings()
    }

    override fun onOffline() {
        super.onOffline()
        // Going offline is reported as a connection error through the base error handling.
        handleError(BMError(BMError.CONNECTION_ERROR))
    }

    /**
     * All dialog parameters are ignored; the view model's onConnectionError is called instead of
     * showing a dialog.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {
        viewModel.onConnectionError()
    }
}
