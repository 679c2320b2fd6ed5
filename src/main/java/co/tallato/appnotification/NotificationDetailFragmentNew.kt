/*
 * Shows the details of one Notification passed through the fragment arguments. newInstance stores
 * it under NOTIFICATION, and onViewCreated reads it back, binds it to the layout and logs the
 * screen view. Only when the link has visible characters does it make the view button log the
 * selection and then either open WebViewActivity on the link or show the connection error dialog
 * when offline. Each time the view is created, the root layout is asked to take accessibility
 * focus 200 ms later.
 */
package co.tallato.appnotification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.os.bundleOf
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentNotificationDetailBinding
import co.tallato.domain.model.notification.Notification
import co.tallato.webview.WebViewActivity
import co.tallato.widgets.util.postDelay
import javax.inject.Inject
import org.octa.tallato.R

class NotificationDetailFragmentNew : BaseMvvmFragment() {
    private var notification: Notification? = null

    private lateinit var binding: FragmentNotificationDetailBinding

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and onViewCreated reads it, so it must be inflated here first.
        binding = FragmentNotificationDetailBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If arguments are missing or lack the key, notification stays null and nothing is bound
        // or logged, but the delayed focus event still runs.
        notification = arguments?.getParcelable(NOTIFICATION)
        notification?.let {
            binding.notification = it
            analyticsPlatformAdapter.notificationDetailsScreenDisplayed(it.title, it.senderUuid)
            // trim { it <= ' ' } strips leading and trailing spaces and control characters. A link
            // of "  " therefore leaves the button with no click listener, while null also fails
            // the == true check.
            if (it.link?.trim { it <= ' ' }?.isNotEmpty() == true) {
                binding.viewNotification?.setOnClickListener {
                    // Reads the field again rather than the captured value; the field is only
                    // assigned in onViewCreated.
                    analyticsPlatformAdapter.notificationMoreInfoSelected(
                        notification?.title,
                        notification?.senderUuid
                    )
                    if (isOnline) {
                        val intent = Intent(context, WebViewActivity::class.java).apply {
                            putExtra("url", notification?.link)
                            putExtra("title", getString(R.string.screen_title_notification))
                            putExtra("pdfsupport", true)
                            putExtra("notification", true)
                        }
                        startActivity(intent)
                    } else {
                        connectionErrorDialog()
                    }
                }
            }
        }

        // Accessibility
        postDelay(this@NotificationDetailFragmentNew, 200L) {
            // Focusing the root lets a screen reader start on this screen.
            binding.rootLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onViewCreated; changing it on one side leaves
         * notification null.
         */
        val NOTIFICATION = "NOTIFICATION"

        fun newInstance(notification: Notification) =
                NotificationDetailFragmentNew().apply {
                    arguments = bundleOf(
                            NOTIFICATION to notification
                    )
                }
    }



}
