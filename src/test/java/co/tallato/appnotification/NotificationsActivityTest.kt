/*
 * Checks the notifications list for a signed-in rider: that it is ordered by creation time, that
 * it shows the unread marker, and that the marker clears after the rider opens a notification and
 * comes back.
 */
package co.tallato.appnotification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.AppBackend.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The notifications screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {
    /**
     * A fresh backend per test instance, stopped in tearDown.
     */
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aSignedInRiderSeesTheNotificationsPostedToThemAndATapMarksOneRead() {
        backend.session("gus@example.org")
        backend.server.state().postNotification("gus@example.org", "Detour", "Route 5 detours", "Route 5 detours on May 2.", null)
        // Sent later but made earlier: the list goes by when each was made, newest first.
        backend.server.state().postNotification("gus@example.org", "Fare change", "Fares change", "From May 1.", null)
            .timeCreated = "2020-01-01T00:00:00.000Z"

        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        // Waits until both rows are bound, since the list fills from the server's answer.
        waitFor { list.childCount == 2 }
        // The notification dated 2020 is older, so it is the second row.
        assertEquals("Fare change", list.getChildAt(1).findViewById<TextView>(R.id.notificationTitleTextView).text.toString())

        val row = list.getChildAt(0)
        assertEquals("Detour", row.findViewById<TextView>(R.id.notificationTitleTextView).text.toString())
        assertEquals("Route 5 detours", row.findViewById<TextView>(R.id.notificationTeaserTextView).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.notificationUnreadView).visibility)
        // The sign-in prompt stays hidden because a session exists.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginParentLinearLayout).visibility)

        row.performClick()
        // The tap opens the notification's detail (NotificationDetailTest); Back shows the list again.
        activity.onBackPressed()
        // A read row's marker becomes INVISIBLE, not GONE, so the wait checks that exact value.
        waitFor { list.getChildAt(0).findViewById<View>(R.id.notificationUnreadView).visibility == View.INVISIBLE }
    }
}
