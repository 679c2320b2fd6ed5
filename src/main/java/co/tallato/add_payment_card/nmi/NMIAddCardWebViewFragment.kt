/*
 * Shows the NMI add-card form in a WebView and turns the form's outcome into an activity result.
 * newInstance points the inherited WebViewFragment at the account base URL plus "nmiform". The
 * WebViewClient hides the loading indicator on each finish or error. When a finished URL carries
 * result=success, it sets RESULT_OK and finishes the host activity. The offline and online
 * callbacks swap between an empty-state message and the content, and reconnecting reloads the
 * page.
 */
package co.tallato.add_payment_card.nmi

import android.annotation.SuppressLint
import android.app.Activity
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import co.tallato.sdk.TallatoSDK
import co.tallato.webview.WebViewFragment
import co.tallato.widgets.emptystateview.EmptyStateLayout
import java.util.Locale
import org.octa.tallato.R
import timber.log.Timber

class NMIAddCardWebViewFragment : WebViewFragment() {

    lateinit var emptyStateLayout: EmptyStateLayout
    override val layoutRes: Int
        get() = R.layout.fragment_nmi_add_card

    override fun applyWebViewSettings(settings: WebSettings) {
        with(settings) {
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            useWideViewPort = true
            domStorageEnabled = true
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = true
            setGeolocationEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
        }
    }

    /**
     * Newer API levels deliver the request-based onReceivedError for subresources as well as the
     * main page, and the errorCode overload is the deprecated path for older ones. Each overload
     * hides the loading indicator so it does not spin forever.
     */
    override fun getWebViewClient(): WebViewClient  = object : WebViewClient() {
       override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            hideLoading()
            Timber.e("onReceivedError() called with: view = [ %s ], request = [%s], error = [%s]", view, request, error)
        }

        @Suppress("DEPRECATION", "OverridingDeprecatedMember")
        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            hideLoading()
            super.onReceivedError(view, errorCode, description, failingUrl)
            Timber.i("onReceivedError() called with: errorCode = [$errorCode], description = [$description], failingUrl = [$failingUrl]")
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            hideLoading()
            Timber.e("onReceivedHttpError() called with: view = [%s], request = [%s], errorResponse = [%s]", view, request, errorResponse)
        }

        override fun onPageFinished(view: WebView, url: String) {
            Timber.i("URL: %s", url)
            hideLoading()
            // The form reports its outcome as a "result" parameter in the URL
            if(url.contains("result")){
                url.split(regex = "[=#&?]".toRegex())
                        .toTypedArray()
                        .let{
                            // Stays "failure" when "result" is the final token. Any value other
                            // than success leaves the activity open on the form page.
                            var result = "failure"
                            it.forEachIndexed { index, s ->
                                val j = index + 1
                                if(s == "result" && j < it.size)
                                    result = it[j]
                            }

                            // Matching ignores case. RESULT_OK is set without data, which replaces
                            // the cancelled intent the activity registered.
                            if(result.lowercase(Locale.getDefault()) == "success"){
                                activity?.also {
                                    it.setResult(Activity.RESULT_OK)
                                    it.finish()
                                }
                            }
                        }
            }else{
                super.onPageFinished(view, url)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            hideLoading()
            // activity!! throws if the fragment is detached when the error arrives.
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage(R.string.login_popup_notification_error_ssl_cert_invalid)
            // The base implementation cancels the load, so the dialog only informs the user.
            super.onReceivedSslError(view, handler, error)
            builder.setNegativeButton(R.string.popup_cancel) { dialog, _ -> dialog.dismiss() }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD")
        }
    }

    override fun onOffline() {
        // emptyStateLayout is assigned in onViewCreated, so this must not run before the view
        // exists.
        emptyStateLayout.apply {
            showEmpty(R.drawable.error_material,
                    getString(R.string.network_connectivity_error),
                    getString(R.string.network_connectivity_error_message)
            )
        }
    }

    override fun onOnline() {
        emptyStateLayout.showContent()
        // Reloads after showing the content so that a page lost while offline is fetched again.
        loadPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout);
    }

    companion object {

        @JvmStatic
        fun newInstance(): NMIAddCardWebViewFragment = NMIAddCardWebViewFragment().apply {
            val bundle = Bundle()
            // "nmiform" is appended with no separator, so the base account URL is expected to end
            // with a slash.
            bundle.putString("url", TallatoSDK.SDKUtility.getBaseAccountUrl() + "nmiform")
            bundle.putString("title", "Add Card")
            bundle.putBoolean("addDefaultHeaders", true)
            arguments = bundle
        }
    }
}
