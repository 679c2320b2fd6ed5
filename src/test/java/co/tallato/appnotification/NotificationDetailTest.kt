/*
 * Follows one notification from the home screen to its web page. The splash hands off to the home
 * activity, whose menu bell shows the unread count. The bell opens the notifications list, a row
 * opens the detail fragment, and the detail's view button starts the web page with the
 * notification's link. Robolectric does not launch started activities, so each activity is built
 * by hand from the intent the one before it started.
 */
package co.tallato.appnotification

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.base.BaseMvvmFragment
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.webview.PdfSupportWebViewFragment
import co.tallato.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the home screen's bell (with the unread count) to a notification's detail and its link.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationDetailTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /** Whether the screen has heard from the network watch that it is online (it asks before opening the link). */
    private fun Fragment.isOnline() = BaseMvvmFragment::class.java.getDeclaredField("isOnline").apply { isAccessible = true }.getBoolean(this)

    @Test
    fun theBellCountsTheUnreadAndANotificationsLinkOpensInTheWebPage() {
        // Signs gus in; the notification below is posted to the same rider.
        backend.session("gus@example.org")
        val link = "https://www.example.org/detours/route-5.pdf"
        // The last argument is the link the detail's view button opens.
        backend.server.state().postNotification("gus@example.org", "Detour", "Route 5 detours", "Route 5 detours on May 2.", link)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The home screen is built from the intent the splash started, with its extras.
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Looks the action view up again on each call, so every check sees the menu's current bell
        // view.
        val bell = { shadowOf(home).optionsMenu.findItem(R.id.action_notifications).actionView!! }
        // waitFor repeats the check until it holds; the count reads "1" for the single unread
        // notification.
        AppBackend.waitFor { bell().findViewById<TextView>(R.id.tv_notifications_count).text == "1" }
        bell().performClick()

        val notifications = Robolectric.buildActivity(NotificationsActivity::class.java, AppBackend.started(NotificationsActivity::class.java)).setup().get()
        val list = notifications.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        AppBackend.waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Runs the main looper so the fragment transaction the row tap starts has committed before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = notifications.supportFragmentManager.findFragmentById(R.id.container)!!
        // The detail checks that it is online before opening the link, so the tap waits for the
        // flag.
        AppBackend.waitFor { fragment.isOnline() }
        val detail = fragment.requireView()
        assertTrue(detail.findViewById<View>(R.id.rootLayout).isShown)
        // The detail root's first two children are read as TextViews, giving the title and then
        // the body. The teaser is not among them.
        val texts = (0 until 2).map { ((detail as android.view.ViewGroup).getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Detour", "Route 5 detours on May 2."), texts)

        detail.findViewById<View>(R.id.viewNotification).performClick()
        val page = AppBackend.started(WebViewActivity::class.java)
        // The link reaches the web page as the "url" extra.
        assertEquals(link, page.getStringExtra("url"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        assertEquals("Notifications", web.supportActionBar!!.title)
        // The link ends in .pdf, and the page hosts PdfSupportWebViewFragment.
        assertTrue(web.supportFragmentManager.findFragmentById(R.id.container) is PdfSupportWebViewFragment)
        assertEquals(link, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
