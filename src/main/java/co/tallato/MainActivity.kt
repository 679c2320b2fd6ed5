package co.tallato

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import co.tallato.base.BaseActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.use_tickets.UseTicketsActivity

import org.octa.tallato.R

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Sign-in on the account server's web pages, for organizations without the app's own sign-in
 * screens (native authentication off). It is started for a result: the pages end the sign-in by
 * opening an address whose fragment carries the session token ("#access_token=..."); the
 * session then starts and the result is OK. As the sign-in screen does, it opens the tickets home
 * when nothing is left to take the result (the home finishes when it starts the sign-in).
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CustomerMobileApp.component.inject(this)
        setContentView(R.layout.activity_main)
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onPageRequested(url)
            }
            loadUrl(TallatoSDK.SDKUtility.getBaseAccountUrl())
        }
    }

    /** True when the address ends the sign-in (it is then not loaded). */
    fun onPageRequested(url: String): Boolean {
        val fragment = Uri.parse(url).encodedFragment
        val token = Uri.Builder().encodedQuery(fragment).build().getQueryParameter("access_token") ?: return false
        TallatoSDK.doLogin(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finishWithResult(Activity.RESULT_OK) }, { finishWithResult(Activity.RESULT_CANCELED) })
        return true
    }

    private fun finishWithResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK && isTaskRoot) startActivity(Intent(this, UseTicketsActivity::class.java))
        setResult(resultCode)
        finish()
    }
}
