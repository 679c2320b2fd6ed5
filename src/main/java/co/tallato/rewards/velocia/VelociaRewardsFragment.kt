/*
 * Shows a rewards web page in a WebView after logging the signed-in user into a rewards service.
 * When onOnline fires for a signed-in user, it requests location permission and passes the
 * coordinates (zeros when unavailable) to the view model's login. The view model's LiveData
 * outputs then drive emptyStateLayout and load the returned redirect URL, with the activity's
 * display_section appended when present. Signed-out users see a sign-in prompt, and a RESULT_OK
 * with request code 1 restarts the login. After the first page finishes, pageLoadCompleted sends
 * later link taps to other apps and keeps offline events from hiding the page.
 */
package co.tallato.rewards.velocia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.MainActivity
import co.tallato.authentication.AuthenticationActivity
import co.tallato.rewards.RewardsActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.GPSTracker
import co.tallato.webview.WebViewFragment
import co.tallato.widgets.emptystateview.EmptyStateLayout
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Subscription
import org.octa.tallato.R

class VelociaRewardsFragment : WebViewFragment() {

    /**
     * Set only by onPageLoadCompleted and never reset here. Until it is true, online events
     * restart the login and offline events show the connection error.
     */
    private var pageLoadCompleted: Boolean = false
    private lateinit var viewModel: VelociaRewardsViewModel
    private lateinit var rxPermissions: RxPermissions
    private lateinit var emptyStateLayout: EmptyStateLayout
    /**
     * Kept so onDestroyView can cancel a pending permission result once the view is gone.
     */
    private var permissionSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the app component so the factory below returns this exact object instead of
        // constructing a new one.
        val velociaRewardsViewModel = CustomerMobileApp.appComponent.velociaRewardsViewModel
        // Factory hands out the injected view model instance
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = velociaRewardsViewModel as T
        }).get(VelociaRewardsViewModel::class.java)
    }

    override val layoutRes: Int
        get() = R.layout.fragment_velocia_rewards

    override fun onInject() {
        super.onInject()
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyStateLayout = view.findViewById(R.id.emptyStateLayout)
        initObservers()
    }

    /**
     * JavaScript and DOM storage are turned on, and wide viewport with overview mode fits the page
     * to the screen width.
     */
    override fun applyWebViewSettings(webSettings: WebSettings) {
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.loadWithOverviewMode = true;
        webSettings.databaseEnabled = true;
        webSettings.useWideViewPort = true;
        webSettings.domStorageEnabled = true;
    }

    /**
     * Before the first page finishes, returning false lets the WebView follow login redirects
     * itself. Afterwards, any request with a URL goes to an ACTION_VIEW intent and the WebView
     * keeps its current page.
     */
    override fun overrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (pageLoadCompleted && request?.url != null && activity != null) {
            startActivity(Intent(Intent.ACTION_VIEW, request.url))
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the fragment to be attached to an Activity context, which
        // RxPermissions needs to request runtime permissions.
        rxPermissions = RxPermissions(context as Activity)
    }

    /**
     * An already loaded page is only revealed again, so reconnecting does not repeat the login.
     */
    override fun onOnline() {

        if (TallatoSDK.isLoggedIn()) {
            if (pageLoadCompleted) {
                emptyStateLayout.showContent()
            } else {
                getRedirectUrl()
            }
        } else {
            showTallatoSignInScreen()
        }
    }

    private fun getRedirectUrl() {
        if (isOnline()) {
            // A permission error calls loginToVelocia with 0.0, 0.0 in doOnError. A denied
            // permission or a null location from GPSTracker also sends 0.0, 0.0.
            permissionSubscription = rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .doOnError { viewModel.loginToVelocia(0.0, 0.0) }
                .subscribe { isLocationGranted ->
                    requireActivity().let {
                        // For example, a granted permission with a fix at 52.1, 4.3 sends those
                        // values, while a denial keeps both at 0.0.
                        var lat = 0.0
                        var lng = 0.0
                        val location = GPSTracker.getLocation(it)
                        if (isLocationGranted && location != null) {
                            lat = location.latitude
                            lng = location.longitude
                        }
                        viewModel.loginToVelocia(lat, lng)
                    }
                }
        } else {
            connectionErrorDialog()
        }
    }

    private fun initObservers() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so
        // emptyStateLayout is only touched while it exists.
        viewModel.displayLoading.observe(viewLifecycleOwner) {
            when (it) {
                VelociaRewardsViewModel.DisplayState.VELOCIA_LOGIN -> {
                    emptyStateLayout.showLoading(R.drawable.tickets_material, R.string.loading)
                }

                VelociaRewardsViewModel.DisplayState.NONE -> {
                    emptyStateLayout.showContent()
                }
            }
        }

        viewModel.velociaResponseData.observe(viewLifecycleOwner) {
            if (it != null) {
                emptyStateLayout.showContent()
                if ((activity as RewardsActivity?)?.displaySection != null) {
                    val url =
                        "${it.redirectUrl}&display_section=${(activity as RewardsActivity?)?.displaySection}"
                    it.redirectUrl = url
                }
                loadPage(it.redirectUrl)
            }
        }

        // Receives the first error of a failed login.
        viewModel.errorData.observe(viewLifecycleOwner) {
            handleError(it)
        }
    }

    /**
     * These overrides show errors inside emptyStateLayout rather than as a separate popup.
     */
    override fun showDefaultErrorDialog(errorMessage: String?) {
        emptyStateLayout.showError(
            R.drawable.error_material, R.string.popup_error, errorMessage
        )
    }

    override fun showDeviceTimeErrorDialog() {
        emptyStateLayout.showError(
            R.drawable.error_material, R.string.popup_error, getString(R.string.device_time_error_message)
        )
    }

    /**
     * The retry button reruns getRedirectUrl, which checks connectivity again before requesting
     * permission.
     */
    override fun connectionErrorDialog() {
        emptyStateLayout.showEmpty(
            R.drawable.error_material,
            getString(R.string.network_connectivity_error),
            getString(R.string.network_connectivity_error_message),
            getString(R.string.popup_retry),
            { getRedirectUrl() })
    }

    /**
     * A loaded page stays visible while offline; only an unfinished first load is replaced by the
     * error.
     */
    override fun onOffline() {
        if (!pageLoadCompleted) {
            connectionErrorDialog()
        }
    }


    /**
     * Native authentication opens AuthenticationActivity from this fragment. Otherwise
     * MainActivity is started from the host activity, so that result arrives at the activity's
     * onActivityResult. Both use request code 1.
     */
    private fun showTallatoSignInScreen() {
        emptyStateLayout.showError(R.drawable.ic_enter_filled,
            R.string.you_are_signed_out,
            R.string.velocia_tallato_sign_in_message,
            R.string.settings_sign_in,
            { _: View ->
                if (activity == null) return@showError
                if (confHelper.isAuthenticationNative()) {
                    val intent =
                        Intent(activity, AuthenticationActivity::class.java).apply {
                            putExtra("origin", "fare_medium_manage")
                        }
                    startActivityForResult(intent, 1)
                } else {
                    if (isOnline()) {
                        requireActivity().startActivityForResult(Intent(activity, MainActivity::class.java),
                            1)
                    } else {
                        Snackbar.make(emptyStateLayout, R.string.network_connectivity_error_message, Snackbar.LENGTH_LONG)
                            .show()
                    }
                }
            })
    }


    override fun onPageLoadCompleted() {
        pageLoadCompleted = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 comes from the sign-in prompt, and a successful sign-in restarts the
        // permission and login flow.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getRedirectUrl()
        }
    }

    override fun onDestroyView() {
        // Unsubscribed before the view goes away so a late permission result does not run its
        // callback.
        permissionSubscription?.unsubscribe()
        super.onDestroyView()
    }

    companion object {

        /** Returns a fragment instance with empty web view arguments. */
        fun newInstance(): VelociaRewardsFragment {
            val velociaRewardsFragment = VelociaRewardsFragment()
            val args: Bundle = Bundle().apply {
                // The page address is not known until the login returns a redirect URL, so url
                // starts empty.
                putString("url", "")
                putString("title", "")
                putBoolean("addDefaultHeaders", false)
            }
            velociaRewardsFragment.arguments = args
            return velociaRewardsFragment
        }
    }
}
