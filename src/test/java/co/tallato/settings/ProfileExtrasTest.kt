/*
 * Drives three Settings entries from a cold start. Each test launches the splash screen, opens
 * home's drawer, taps Settings, taps a menu item and builds the screen that item starts. Views are
 * found by their exact text and polled with waitFor. Taps climb from the label to the nearest
 * clickable ancestor. Requests for a result are answered by hand with answer. The tests then check
 * the server's records: a cropped 600 by 600 photo pending review, a notification setting saved
 * both by click and by direct toggle, and a support message stored with the session's email. The
 * tall screen qualifier gives the lists room for every row.
 */
package co.tallato.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.AppBackend.Companion.waitFor
import co.tallato.nativeappsupport.NativeAppSupportActivity
import co.tallato.notification_settings.NotificationSettingsActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.userphoto.AccountPhotoActivity
import com.yalantis.ucrop.UCropActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The account photo, notification settings and app support screens, each opened from its item of
 * the shipped config's Settings menu, reached from the app's start through the drawer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileExtrasTest {

    private val backend = AppBackend()
    /**
     * One server-state handle, used both to seed data and to read back what the screens saved.
     */
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    /**
     * Advances the clock by 50 ms so delayed posts run too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Depth-first walk listing the view, then every descendant, parents before children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** Waits until the screen shows [text]; returns the view showing it. */
    private fun Activity.find(text: String): View {
        // Each poll idles, then takes the first view whose text equals the given text exactly;
        // that is also the condition handed to waitFor.
        var view: View? = null
        waitFor { idle(); view = window.decorView.all().firstOrNull { (it as? TextView)?.text?.toString() == text }; view != null }
        return view!!
    }

    /** Taps the row showing [text]. */
    private fun Activity.tap(text: String) {
        // Labels often have no listener, so the walk goes up through the parents to the first view
        // with one, then taps that.
        generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    /** Launches the app, opens Settings from the drawer and taps [item]; returns what that starts. */
    private fun openFromSettings(item: String): Intent {
        // The splash screen needs the session set beforehand; the intent it starts is what builds
        // home.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Opening the drawer without animation makes the Settings entry available at once.
        home.drawer.openDrawer(GravityCompat.START, false)
        home.tap("Settings")
        // Builds Settings from the intent home started for it, so the extras match a real launch.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, AppBackend.started(SettingsActivity::class.java)).setup().get()
        settings.tap(item)
        // Whatever the item started is returned unbuilt, leaving the caller to check its target.
        return shadowOf(settings).nextStartedActivity
    }

    private inline fun <reified A : Activity> open(intent: Intent): A {
        // Fails here, with the class names shown, if the menu item started a different screen.
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /** Answers the screen's latest request for a result with what [answer] gives for it. */
    private fun Activity.answer(answer: (Intent) -> Pair<Int, Intent?>) {
        // Takes the latest for-result request, lets the caller compute the result from it, and
        // delivers that result to the screen as if the started activity had finished.
        val request = shadowOf(this).nextStartedActivityForResult.intent
        answer(request).let { (code, data) -> shadowOf(this).receiveResult(request, code, data) }
        idle()
    }

    @Test
    fun aPhotoPickedFromTheGalleryIsCroppedUploadedAndAwaitsReview() {
        backend.session("pat@example.org")
        val screen = open<AccountPhotoActivity>(openFromSettings("Account photo"))
        // Before any upload the status reads "Missing".
        screen.find("Missing")
        screen.tap("Upload photo")
        screen.tap("Continue")

        // The read permission is granted before the gallery is chosen, so picking proceeds without
        // a permission prompt.
        shadowOf(backend.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.tap("Select photo")
        screen.tap("Choose from gallery")
        val picked = Uri.parse("content://media/external/images/media/7")
        // A 1200 by 800 PNG is registered under the picked URI, so reading that URI yields these
        // bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen.contentResolver).registerInputStream(picked, ByteArrayInputStream(png.toByteArray()))
        // First request: the gallery pick, answered with the picked URI.
        screen.answer { Activity.RESULT_OK to Intent().setData(picked) }
        // Second request: the crop. It is run through UCropActivity's create step, and that
        // activity's own result is passed back.
        screen.answer { crop -> Robolectric.buildActivity(UCropActivity::class.java, crop).create().get().let { shadowOf(it).resultCode to shadowOf(it).resultIntent } }
        screen.find("Confirm your photo")
        screen.tap("Upload photo")

        // The status is read by view id and polled until the server's reply shows "Pending
        // review".
        waitFor { idle(); screen.findViewById<TextView>(R.id.textViewStatus)?.text?.toString() == "Pending review" }
        val photo = Base64.decode(state.uploadedPhoto("pat@example.org").data, Base64.DEFAULT)
        // The stored photo is Base64 text; decoded, the 1200 by 800 source comes out as a 600 by
        // 600 image.
        assertEquals(listOf(600, 600), BitmapFactory.decodeByteArray(photo, 0, photo.size).let { listOf(it.width, it.height) })
    }

    @Test
    fun aToggledNotificationSettingIsSavedOnTheServer() {
        // Two settings in one group, so the screen shows one heading with two switches.
        state.addNotificationSetting("Service alerts", "Delays")
        state.addNotificationSetting("Service alerts", "Detours")
        backend.session("lee@example.org")
        val screen = open<NotificationSettingsActivity>(openFromSettings("Notification settings"))
        assertEquals("Notification settings", screen.supportActionBar!!.title)
        screen.find("Service alerts")
        screen.find("Detours")
        // Switches in view order: index 0 is Delays and index 1 is Detours, as the assertion below
        // confirms.
        val switches = screen.window.decorView.all().filterIsInstance<SwitchCompat>()
        switches[1].performClick()
        // Polls the server rather than the switch, since the save happens after the click.
        waitFor { idle(); !state.allowsNotification("lee@example.org", "Detours") }
        assertEquals(listOf(true, false), switches.map { it.isChecked })
        // Only the toggled setting changed; Delays is still allowed on the server.
        assertEquals(true, state.allowsNotification("lee@example.org", "Delays"))
        // A slid thumb changes the switch without a click; that change is saved too.
        switches[0].isChecked = false
        waitFor { idle(); !state.allowsNotification("lee@example.org", "Delays") }
    }

    @Test
    fun aSupportMessageIsRecordedByTheServer() {
        backend.session("kai@example.org")
        val screen = open<NativeAppSupportActivity>(openFromSettings("Contact us"))
        // The form is measured and laid out by hand so its rows exist before they are looked up by
        // position.
        val form = screen.findViewById<RecyclerView>(R.id.appSupportList).apply { measure(1000, 3000); layout(0, 0, 1000, 3000) }
        // A full second of idling lets the form's rows bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Row 1 holds the message field and row 2 the submit button.
        form.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.messageEditText).setText("My pass won't activate.")
        form.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<Button>(R.id.formlyButton).performClick()

        waitFor { idle(); state.supportMessages().isNotEmpty() }
        // The server records the session's email with the message, though only the message was
        // typed.
        assertEquals(mapOf("email_address" to "kai@example.org", "message" to "My pass won't activate."), state.supportMessages().single())
        // After the server accepts the message, the success view becomes visible.
        waitFor { idle(); screen.findViewById<View>(R.id.appSupportSuccess).visibility == View.VISIBLE }
    }
}
