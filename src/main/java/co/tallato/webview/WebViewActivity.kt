/*
 * Hosts a single web page in R.id.container and chooses a PDF-capable fragment when the launching
 * intent asks for it. onCreate reads the title, url and flags from the intent and finishes at once
 * if the title or url is absent. Otherwise it sets the toolbar title, adds the fragment and
 * reports the page to analytics. Back navigation walks the WebView history first and only then
 * leaves the activity.
 */
package co.tallato.webview

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.MenuItem

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.MasterActivity
import co.tallato.domain.model.notification.Notification

import javax.inject.Inject

import org.octa.tallato.R

import timber.log.Timber

/**
 * Fully functional WebView activity
 */
class WebViewActivity : MasterActivity() {

    private var pageTitle: String? = null
    /**
     * Set from the "pdfsupport" extra; selects PdfSupportWebViewFragment instead of the plain
     * WebViewFragment.
     */
    private var pdfSupport: Boolean = false
    /**
     * Set from the "toggle" extra and returned by useHamburgerMenu.
     */
    private var hamburgerMenuEnabled: Boolean = false

    @field:SuppressWarnings("WeakerAccess")
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private fun replaceContainerWithWebViewFragment(url: String) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, getWebViewFragment(url))
                .addToBackStack(null)
                .commit()
    }

    @VisibleForTesting
    protected fun getWebViewFragment(url: String?): Fragment {
        return if (pdfSupport)
            PdfSupportWebViewFragment.newInstance(url!!, pageTitle!!) else
            WebViewFragment.newInstance(url, pageTitle)
    }

    override fun onBackPressed() {
        // The cast also matches PdfSupportWebViewFragment, which is a subclass; the result is null
        // if no fragment occupies the container.
        val fragment: WebViewFragment? = supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment?
        if (fragment?.canGoBack() == true) {
            fragment.goBack()
        } else {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first entry, the current task, is inspected.
            val runningTaskList = manager.getRunningTasks(10)
            // When this activity is the only one in its task, the base back handling is used;
            // otherwise the activity simply finishes.
            if (runningTaskList[0].numActivities == 1) {
                if (runningTaskList[0].topActivity!!.className == WebViewActivity::class.java.name) {
                    super.onBackPressed()
                    return
                }
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that useHamburgerMenu already returns the intent's value
        // during the base class setup.
        hamburgerMenuEnabled = intent.getBooleanExtra("toggle", false)
        super.onCreate(savedInstanceState)
        CustomerMobileApp.getComponent().inject(this)
        pageTitle = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        intent.getParcelableExtra<Notification?>("notification")
        pdfSupport = intent.getBooleanExtra("pdfsupport", false)
        // A missing title or url ends the activity before any fragment is added or analytics are
        // sent.
        if (pageTitle == null || url == null) {
            Timber.e("Webview closed since no url or tite ")
            finish()
            return
        }
        Timber.d("Title: %s \nUrl: %s", pageTitle, url)
        setToolbarTitle(pageTitle)
        this.setTitle(pageTitle)
        replaceContainerWithWebViewFragment(url)
        pageTitle?.let { analyticsPlatformAdapter.webViewPageDisplayed(it) }
        if (hamburgerMenuEnabled) {
            setNavigationViewCheckedItem(url)
        }
    }

    override fun useHamburgerMenu(): Boolean {
        return hamburgerMenuEnabled
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_webview
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the activity directly instead of stepping back through the
        // WebView history.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
