/*
 * Drives the notification screen through LiveData that the screen observes. onResume shows either
 * the signed-in or the signed-out layouts, then starts a load or empties the list and posts the
 * sign-in accessibility text. loadNotifications stops the pull-to-refresh spinner, then posts the
 * list and a content, empty or error state, and failures also reach errorLiveData. Taps post
 * navigation events: the detail fragment, or one of two sign-in routes chosen by confHelper. The
 * screen must register this object as a lifecycle observer and keep isOnline current, since
 * onSignInClick reads it.
 */
package co.tallato.appnotification

import android.content.Intent
import android.view.View

import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import co.tallato.MainActivity
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.interactor.notification.MarkNotificationAsReadUseCase
import co.tallato.domain.interactor.notification.NotificationRequestValues
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Navigate
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.notification.Notification
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK

import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

/**
 * The notification list. It follows its screen's lifecycle and loads the list each time the
 * screen resumes: a signed-in rider's notifications, newest first (from the device's copy when
 * offline), or, for a signed-out rider, the sign-in prompt.
 */
class NotificationViewModel @Inject constructor(
    private val getNotificationsUseCase: GetNotificationsUseCase,
    private val markNotificationAsReadUseCase: MarkNotificationAsReadUseCase,
    private val confHelper: ConfHelper
) : BaseViewModel(), DefaultLifecycleObserver {

    /** The visibility (View.VISIBLE, View.GONE) of a part of the screen. */
    sealed class VisibilityState(val value: Int) {
        class SubscribedLayout(value: Int) : VisibilityState(value)
        class SignInButton(value: Int) : VisibilityState(value)
        class LoginLayout(value: Int) : VisibilityState(value)
    }

    /**
     * The private constructor means only the nested classes extend it; LoginLayout carries a
     * string resource id for the layout's spoken description.
     */
    abstract class TalkBack private constructor() {
        class LoginLayout(@StringRes val contentDescription: Int) : TalkBack()
    }

    /** Where the screen was opened from; the sign-in screen is told. */
    var origin: String? = null

    /**
     * Read only by onSignInClick: when false, tapping sign-in shows the connectivity snackbar
     * instead of navigating.
     */
    var isOnline: Boolean = false

    /**
     * Each LiveData is created on first access; values are set with .value, which LiveData accepts
     * only on the main thread.
     */
    val notificationLiveData: MutableLiveData<List<Notification>> by lazy { MutableLiveData<List<Notification>>() }
    val displayLiveData: MutableLiveData<Display> by lazy { MutableLiveData<Display>() }
    val navigationLiveData: MutableLiveData<Navigate> by lazy { MutableLiveData<Navigate>() }
    val visibilityStateLiveData: MutableLiveData<VisibilityState> by lazy { MutableLiveData<VisibilityState>() }
    val accessibilityLiveData: MutableLiveData<TalkBack> by lazy { MutableLiveData<TalkBack>() }

    override fun onResume(owner: LifecycleOwner) {
        val signedIn = TallatoSDK.isLoggedIn()
        // Three values in a row on one LiveData: an active observer sees each, but one attaching
        // later receives only the last, SubscribedLayout.
        visibilityStateLiveData.value = VisibilityState.LoginLayout(if (signedIn) View.GONE else View.VISIBLE)
        visibilityStateLiveData.value = VisibilityState.SignInButton(if (signedIn) View.GONE else View.VISIBLE)
        visibilityStateLiveData.value = VisibilityState.SubscribedLayout(if (signedIn) View.VISIBLE else View.GONE)
        if (signedIn) {
            // This loading state stays until loadNotifications posts its result.
            displayLiveData.value = Display.EmptyState.Loading(R.drawable.notification_material, R.string.loading)
            loadNotifications()
        } else {
            notificationLiveData.value = emptyList()
            displayLiveData.value = Display.EmptyState.ShowContent()
            accessibilityLiveData.value = TalkBack.LoginLayout(R.string.notifications_sign_in_message)
        }
    }

    /**
     * A resume and a swipe refresh may each launch a load; whichever finishes last sets the list.
     */
    private fun loadNotifications() = uiScope.launch {
        val result = getNotificationsUseCase(Unit)
        // Turned off before the result is examined, so it stops for every outcome.
        displayLiveData.value = Display.SwipeRefreshLayout(false)
        when (result) {
            is Result.Success -> {
                // Null data counts as an empty list and leads to the no-notifications state, not
                // the error state.
                val notifications = result.data?.notifications.orEmpty()
                notificationLiveData.value = notifications
                displayLiveData.value = if (notifications.isEmpty())
                    Display.EmptyState.Error(R.drawable.notification_material, R.string.notifications_no_notifications_title, R.string.notifications_no_notifications_message)
                else
                    Display.EmptyState.ShowContent()
            }
            is Result.Failure -> {
                displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error, co.tallato.sdk.R.string.something_went_wrong)
                // Only the first of the result's errors is posted.
                errorLiveData.value = result.bmError.first()
            }
            is Result.Loading -> Unit
        }
    }

    fun onSwipeRefresh() {
        if (TallatoSDK.isLoggedIn()) {
            loadNotifications()
        } else {
            // Signed out there is nothing to reload, so only the spinner stops.
            displayLiveData.value = Display.SwipeRefreshLayout(false)
        }
    }

    /**
     * The notification's detail opens over the list; an unread one is marked as read on the
     * device, and the list shows it so.
     */
    fun onNotificationClick(notification: Notification) {
        // Posted before the read check, so the detail opens for read and unread notifications
        // alike.
        navigationLiveData.value = Navigate.AddFragment(R.id.container, NotificationDetailFragmentNew.newInstance(notification))
        if (notification.read) {
            return
        }
        uiScope.launch {
            if (markNotificationAsReadUseCase(NotificationRequestValues(notification.id)) is Result.Success) {
                notification.read = true
                // The Notification was changed in place; setting the same list again notifies
                // observers so the row redraws.
                notificationLiveData.value = notificationLiveData.value
            }
        }
    }

    /**
     * Opens the sign-in screen, which comes back to the notifications once the rider has signed
     * in; the web sign-in answers this screen instead (request 1), which then reloads.
     */
    fun onSignInClick() {
        if (!isOnline) {
            onConnectionError()
            return
        }
        if (confHelper.isAuthenticationNative) {
            navigationLiveData.value = Navigate.StartActivity(Intent(context, AuthenticationActivity::class.java).apply {
                putExtra("origin", origin)
                putExtra("destination", "destination_notification")
            })
            // Posted after StartActivity, so the screen starts the sign-in before finishing.
            navigationLiveData.value = Navigate.FinishActivity()
        } else {
            // The screen's result handling must match request code 1 to reload.
            navigationLiveData.value = Navigate.StartActivityForResult(Intent(context, MainActivity::class.java), 1)
        }
    }

    fun onConnectionError() {
        // Only the snackbar is shown; the list and the other states stay as they were.
        displayLiveData.value = Display.SnackBar(getString(R.string.network_connectivity_error_message), Snackbar.LENGTH_LONG)
    }
}
