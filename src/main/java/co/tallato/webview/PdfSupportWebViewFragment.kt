/*
 * Shows web content in WebViewFragment, but sends PDF links through an embedded online document
 * viewer. The WebViewClient rewrites links ending in ".pdf" to a viewer URL and records the page
 * title when each load starts. When a viewer page finishes with that title unchanged, it reloads
 * the page up to a capped number of times, treating the unchanged title as a sign the document did
 * not render. The error callbacks and every finished page hide the loading indicator that
 * onPageStarted shows.
 */
package co.tallato.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.JvmStatic

import org.octa.tallato.R

import timber.log.Timber

/**
 * A simple webView with slight modification to allow rendering PDF from url reference
 */
class PdfSupportWebViewFragment : WebViewFragment() {
    private var redirectedToViewer = false
    /**
     * Counts consecutive viewer reloads; it is reset to 0 once a page finishes without triggering
     * a retry.
     */
    private var viewerRetryCount = 0
    /**
     * The WebView title captured at page start, compared with the title at page finish.
     */
    private var pageTitle: String = ""
    override fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            /**
             * Returning true means the WebView does not load url itself; returning false lets it
             * load normally.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // A viewer URL that wraps a document also ends in ".pdf", but it contains the
                // viewer host, so it returns false instead of being wrapped twice.
                if (url.endsWith(".pdf") && !url.contains("drive.google.com") && !url.contains("docs.google.com")) {
                    // The document URL is appended as it is, without encoding, after the url=
                    // parameter.
                    val urlNewString = "https://drive.google.com/viewerng/viewer?embedded=true&url=$url"
                    // Stops the pending load and clears the in-memory cache (disk files stay,
                    // since the argument is false) before loading the viewer.
                    view.stopLoading()
                    view.clearCache(false)
                    view.loadUrl(urlNewString)
                    redirectedToViewer = true
                } else {
                    return false
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoading()
                // Retries while the count is 0 through 7, so a viewer page is reloaded at most 8
                // times in a row; on the ninth unchanged finish the count is 8, the test fails and
                // the count is reset to 0.
                if (view.title == pageTitle && url.contains("https://drive.google.com/viewerng/viewer?embedded=true&url=") && viewerRetryCount <= 7) {
                    viewerRetryCount++
                    view.loadUrl(url); //retry loading the url again to render properly
                } else {
                    viewerRetryCount = 0
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                redirectedToViewer = false
                // The title captured here still belongs to the previous page, since the new page
                // has not loaded yet.
                pageTitle = view.title!!
                showLoading()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                hideLoading()
                Timber.i("onReceivedError() called with: errorCode = [$errorCode], description = [$description], failingUrl = [$failingUrl]")
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
                // Answers every HTTP authentication challenge with the same fixed credential pair,
                // whatever the host or realm.
                handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD")
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                Timber.e("onReceivedHttpError() called with: view = [%s], request = [%s], errorResponse = [%s]", view, request, errorResponse)
                hideLoading()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Timber.e("onReceivedError() called with: view = [ %s ], request = [%s], error = [%s]", view, request, error)
                hideLoading()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The base implementation cancels the load, so the dialog only informs the user;
                // its Cancel button just dismisses it.
                super.onReceivedSslError(view, handler, error)
                // The dialog is shown only while the fragment is attached to an activity.
                activity?.let {
                    hideLoading()
                    val dialog = AlertDialog.Builder(it)
                    dialog.setMessage(R.string.login_popup_notification_error_ssl_cert_invalid)
                    dialog.setNegativeButton(R.string.popup_cancel) { _, _ -> }
                    dialog.create().show()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, title: String): PdfSupportWebViewFragment {
            // The URL and title are stored in the arguments under the "url" and "title" keys.
            return PdfSupportWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
