/*
 * Loads notification settings groups and pushes display state, the group list and accessibility
 * announcements to observers through LiveData. loadNotificationSettings drives the loading,
 * content, empty and error states around one use case call. updateNotificationPermissions sends a
 * single toggle and rolls back the local flag if the request fails. Both use-case properties are
 * lateinit and must be assigned before either method runs.
 */
package co.tallato.notification_settings

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.notification_settings.GetNotificationSettingsUseCase
import co.tallato.domain.interactor.notification_settings.NotificationPermissionsRequestValues
import co.tallato.domain.interactor.notification_settings.UpdateNotificationPermissionsUseCase
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettings
import kotlinx.coroutines.launch
import org.octa.tallato.R

class NotificationSettingsViewModel : BaseViewModel() {
    init {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * The private constructor limits subclasses to the ones nested here. EmptyStateLayout carries
     * the string resource to announce.
     */
    abstract class TalkBack private constructor() {
        class EmptyStateLayout(@StringRes val contentDescription: Int) : TalkBack()
    }

    val displayLiveData: MutableLiveData<Display> by lazy { MutableLiveData<Display>() }
    val notificationSettingsLiveData: MutableLiveData<List<NotificationSettings>> by lazy { MutableLiveData<List<NotificationSettings>>() }
    val accessibilityLiveData: MutableLiveData<TalkBack> by lazy { MutableLiveData<TalkBack>() }

    lateinit var getNotificationSettingsUseCaseUseCase: GetNotificationSettingsUseCase
    lateinit var updateNotificationPermissionsUseCase: UpdateNotificationPermissionsUseCase

    /**
     * Content is shown first and the list is published even when it is empty. An empty list then
     * overrides the display with the no-data state and announces the same message.
     */
    private fun handleNotifications(notificationSettings: List<NotificationSettings>) {
        displayLiveData.value = Display.EmptyState.ShowContent()
        notificationSettingsLiveData.value = notificationSettings

        if (notificationSettings.isEmpty()) {
            displayLiveData.value = Display.EmptyState.ShowNoData(R.drawable.notification_material, R.string.notifications_no_notification_groups)
            accessibilityLiveData.value = TalkBack.EmptyStateLayout(R.string.notifications_no_notification_groups)
        }
    }

    fun loadNotificationSettings() = uiScope.launch {
        // The loading state and the refresh indicator are set before the suspending call, and the
        // indicator is cleared right after it whatever the result.
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.notification_material, R.string.loading)
        displayLiveData.value = Display.SwipeRefreshLayout(true)
        val result = getNotificationSettingsUseCaseUseCase(Unit)
        displayLiveData.value = Display.SwipeRefreshLayout(false)
        when (result) {
            is Result.Success -> {
                // A success with null data changes nothing further. A null settings list becomes
                // an empty one and so leads to the no-data state.
                result.data?.let { data ->
                    handleNotifications(data.notificationSettings?.toMutableList() ?: mutableListOf())
                }
            }

            is Result.Failure -> {
                displayLiveData.value = Display.SwipeRefreshLayout(false)
                displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error, co.tallato.sdk.R.string.something_went_wrong)
                // Only the first reported error is published to errorLiveData.
                errorLiveData.value = result.bmError.first()
            }
            is Result.Loading -> Unit
        }
    }


    /**
     * Shows the connectivity error state and announces its title for screen readers.
     */
    fun onConnectionError() {
        displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.network_connectivity_error, R.string.network_connectivity_error_message)
        accessibilityLiveData.value = TalkBack.EmptyStateLayout(R.string.network_connectivity_error)
    }

    fun updateNotificationPermissions(notificationSettingTypes: NotificationSettingTypes, isPermissionEnabled: Boolean) =
        uiScope.launch {
            // Only the first permission of the type is changed. It is updated before the request
            // so that the sent values carry the new state.
            val firstPermission = notificationSettingTypes.notificationPermissions?.firstOrNull()
            val previousAllow = firstPermission?.allow
            firstPermission?.allow = isPermissionEnabled
            var result = updateNotificationPermissionsUseCase(NotificationPermissionsRequestValues(notificationSettingTypes))
            when (result) {
                is Result.Failure -> {
                    // On failure the earlier flag is restored. For example, an allow of true
                    // switched off is sent as false and set back to true if the call fails.
                    firstPermission?.allow = previousAllow
                    displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error, co.tallato.sdk.R.string.something_went_wrong)
                    errorLiveData.value = result.bmError.first()
                }
                else -> Unit
            }
        }
}
