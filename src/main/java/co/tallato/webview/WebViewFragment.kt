/*
 * Hosts a WebView that loads the "url" argument once the view exists, optionally adding a bearer
 * token header, and shows a progress view while each page loads. Connectivity is watched from
 * onStart to onStop, and the online flag it keeps decides in handleError whether the connection
 * dialog is shown. onInject runs in onCreate, so the injected helpers are ready before onStart
 * subscribes. Subclasses hook in through the open members.
 */
package co.tallato.webview

import android.graphics.Bitmap
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import co.tallato.CustomerMobileApp
import co.tallato.domain.model.common.BMError
import co.tallato.helpers.ConfHelper
import co.tallato.helpers.RxUtils
import co.tallato.sdk.TallatoSDK
import com.afollestad.materialdialogs.MaterialDialog
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import javax.inject.Inject
import org.octa.tallato.R
import rx.Subscription

/**
 * Shows the page at the "url" argument in a WebView, tracking connectivity while started.
 * Subclasses change the layout, the WebView client and settings, and the error screens.
 */
open class WebViewFragment : Fragment() {

    @Inject
    lateinit var confHelper: ConfHelper

    /**
     * Supplies the schedulers for the connectivity stream in onStart; an onInject override must
     * still fill it, or onStart throws.
     */
    @Inject
    lateinit var rxUtils: RxUtils

    /**
     * Set on each onStart so that onStop can end that subscription.
     */
    private var networkSubscription: Subscription? = null
    /**
     * False until the first CONNECTED event, so an error before then gets the connection dialog.
     */
    private var online = false
    /**
     * Set in onViewCreated and cleared in onDestroyView; loadPage, canGoBack and goBack do nothing
     * while it is null.
     */
    private var webView: WebView? = null

    /** The layout; it holds a WebView with the id webView. */
    open val layoutRes: Int
        get() = R.layout.fragment_webview

    open fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Settings and client are applied before the first load below, so that load already goes
        // through the overridable client.
        webView = view.findViewById<WebView>(R.id.webView).apply {
            applyWebViewSettings(settings)
            webViewClient = getWebViewClient()
        }
        val url = arguments?.getString("url")
        // A missing or empty url leaves the WebView blank until loadPage is called.
        if (!url.isNullOrEmpty()) {
            loadPage(url)
        }
    }

    override fun onStart() {
        super.onStart()
        // distinctUntilChanged drops consecutive equal connectivity values, so the hooks run on
        // changes, starting with the first value after each start.
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(requireContext().applicationContext)
            .compose(rxUtils.applySchedulers())
            .distinctUntilChanged()
            .subscribe { connectivity ->
                when (connectivity.state) {
                    // CONNECTING, DISCONNECTING and other states leave online unchanged and call
                    // neither hook.
                    NetworkInfo.State.DISCONNECTED, NetworkInfo.State.UNKNOWN, NetworkInfo.State.SUSPENDED -> {
                        online = false
                        onOffline()
                    }
                    NetworkInfo.State.CONNECTED -> {
                        online = true
                        onOnline()
                    }
                    else -> Unit
                }
            }
    }

    override fun onStop() {
        super.onStop()
        // Ending the subscription here pairs with onStart, so the hooks do not run while the
        // fragment is stopped.
        networkSubscription?.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }

    open fun getWebViewClient(): WebViewClient = object : WebViewClient() {
        // Defers to overrideUrlLoading, so subclasses change link handling without replacing the
        // client.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            overrideUrlLoading(view, request)

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoading()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideLoading()
            // hideLoading runs before the hook, so a subclass sees the progress view already
            // hidden.
            onPageLoadCompleted()
        }
    }

    open fun applyWebViewSettings(webSettings: WebSettings) {
        // An override that does not call super leaves JavaScript off.
        webSettings.javaScriptEnabled = true
    }

    /** Whether the WebView, rather than the client's default, handles a link; it loads it itself by default. */
    open fun overrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false

    open fun onPageLoadCompleted() = Unit

    /**
     * With the argument addDefaultHeaders, the page is asked for as the app's server calls are:
     * signed with the session's token.
     */
    fun loadPage(url: String?) {
        val token = TallatoSDK.SDKUtility.getAuthToken()
        // The header is added only when the argument is true and a token exists; otherwise the
        // plain load is used. newInstance does not set this argument.
        if (arguments?.getBoolean("addDefaultHeaders") == true && token != null) {
            url?.let { webView?.loadUrl(it, mapOf("Authorization" to "Bearer $token")) }
        } else {
            url?.let { webView?.loadUrl(it) }
        }
    }

    /** Loads the page at the "url" argument again. */
    fun loadPage() = loadPage(arguments?.getString("url"))

    fun showLoading() {
        // Looked up on each call, so nothing happens while the fragment has no view.
        view?.findViewById<View>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        view?.findViewById<View>(R.id.webViewProgress)?.visibility = View.GONE
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    protected fun isOnline(): Boolean = online

    open fun onOnline() = Unit

    open fun onOffline() = Unit

    /** Shows the dialog for the error's code: a wrong device time, or else its message (offline: the connection error). */
    open fun handleError(error: BMError) {
        when {
            // Code 122 is checked before the offline state, so it gets the device-time dialog even
            // when offline; other offline errors get the connection dialog whatever their message.
            error.code == 122 -> showDeviceTimeErrorDialog()
            !online -> connectionErrorDialog()
            !error.message.isNullOrEmpty() -> showDefaultErrorDialog(error.message)
            else -> showDefaultErrorDialog(getString(R.string.something_went_wrong))
        }
    }

    open fun showDefaultErrorDialog(errorMessage: String?) {
        // requireContext throws when the fragment is detached, so these dialogs can be shown only
        // while it is attached.
        MaterialDialog.Builder(requireContext())
            .title(R.string.popup_error)
            .content(errorMessage.orEmpty())
            .positiveText(R.string.ok)
            .show()
    }

    open fun showDeviceTimeErrorDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.popup_error)
            .content(R.string.device_clock_off_message)
            .positiveText(R.string.ok)
            .show()
    }

    open fun connectionErrorDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.change_password_popup_conErrorTitle)
            .content(R.string.change_password_Popup_con_error_body)
            .positiveText(R.string.popup_dismiss)
            .show()
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String?, title: String?): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
                putString("title", title)
            }
        }
    }
}
