/*
 * Exercises the app's hooks into platform services under Robolectric: the messaging service,
 * in-app message display, analytics logging, the platform kit's location service and Glide
 * loading. Some tests call a component directly; the in-app message and analytics tests first run
 * splash, home and sign-in through launchToSignIn. Analytics is checked through the log lines
 * FirebaseAnalytics writes, which ShadowLog collects. The location test installs
 * FusedLocationStandIn's shadows and feeds positions in through ShadowLocationManager.
 */
package de.talnolor

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.helpers.glide.CardTypeImage
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.Button
import com.google.firebase.inappmessaging.model.ModalMessage
import com.google.firebase.inappmessaging.model.Text
import com.google.firebase.messaging.RemoteMessage
import de.talnolor.firebase.messaging.MessagingService
import de.talnolor.platform.PlatformKitImpl
import de.talnolor.positioning.AndroidGeoPositioning
import de.talnolor.positioning.ILocationServiceListener
import de.talnolor.positioning.request.LocationServiceRequest
import de.talnolor.notification.messaging.PushMessageHandler
import de.talnolor.notification.registration.PushRegistrationHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration
import java.util.concurrent.Executors

/**
 * What the system and the libraries hand to the app, and what the app asks of them: push messages
 * and tokens, in-app messages, analytics events, positions from the fused location provider, and
 * images drawn by Glide's model loaders.
 */
@RunWith(RobolectricTestRunner::class)
class PlatformHandlersTest {

    /**
     * Nullable because only tests that use launchToSignIn create a backend, and tearDown stops one
     * only if it exists.
     */
    private var backend: AppBackend? = null

    @After
    fun tearDown() {
        backend?.stop()
    }

    /** From the launcher to the screen a signed-out rider reaches: sign-in. */
    private fun launchToSignIn(): AuthenticationActivity {
        // Created before the splash runs, so the app's first requests reach this backend.
        backend = AppBackend()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The home is set up though its reference goes unused: it is the screen that goes on to
        // sign-in, and the intent built next comes from AppBackend.started.
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        return Robolectric.buildActivity(AuthenticationActivity::class.java, AppBackend.started(AuthenticationActivity::class.java)).setup().get()
    }

    @Test
    fun aPushMessageIsHandedOverUnderAWakeLockAndANewTokenIsRegistered() {
        // The service is created on its own, with no activity launched.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()

        // The message's data map must reach PushMessageHandler unchanged, and the wake lock taken
        // for the handover must already be released.
        service.onMessageReceived(RemoteMessage.Builder("planner@push").addData("alert", "Line 5 is delayed").build())
        assertEquals(mapOf("alert" to "Line 5 is delayed"), PushMessageHandler.received.last())
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)

        service.onNewToken("token-1")
        // The new token is stored as the registration id that PushRegistrationHandler reports for
        // the app.
        assertEquals("token-1", PushRegistrationHandler.getInstance().getRegistrationId(RuntimeEnvironment.getApplication()))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun anInAppMessageIsShownInTheAppsDialogAndItsButtonDismissesIt() {
        launchToSignIn()
        var dismissed: InAppMessagingDismissType? = null
        // Only the dismiss callback is overridden, and it records the dismiss type for the final
        // assertion.
        val callbacks = object : FirebaseInAppMessagingDisplayCallbacks {
            override fun messageDismissed(dismissType: InAppMessagingDismissType) {
                dismissed = dismissType
            }
        }

        FirebaseInAppMessaging.getInstance().deliver(ModalMessage(Text("Service change"),
            Text("Line 5 runs every 20 minutes"), null, Action(Button(Text("Got it")))), callbacks)
        // The display is posted to the main looper, so the dialog exists only after idling.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Service change", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Line 5 runs every 20 minutes", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Got it", button.text.toString())
        button.performClick()
        assertFalse(dialog.isShowing)
        // Clicking the message's own button must report a CLICK dismissal.
        assertEquals(InAppMessagingDismissType.CLICK, dismissed)
    }

    @Test
    fun theConfiguredAnalyticsPlatformGetsTheEventsOfTheScreens() {
        launchToSignIn()
        val events = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }
        // The accessibility event must carry a language parameter, and the message of the failing
        // assertion lists every logged event.
        assertTrue(events.toString(), events.any { it.startsWith("Logging event: name=accessibility_state,") && "language=" in it })
        assertTrue(events.toString(), events.any { it.startsWith("Logging event: name=sign_in_screen_displayed,") })
    }

    @Test
    @Config(shadows = [FusedLocationStandIn.PlayServices::class, FusedLocationStandIn.FusedProvider::class],
        instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])
    fun thePlatformKitsLocationServiceGivesTheLastPositionAndThenItsUpdatesUntilCancelled() {
        val app = RuntimeEnvironment.getApplication()
        // Fine location permission is granted, so the service can read positions and request
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Builds a GPS fix at the given latitude with the current time as its time.
        fun at(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 13.4
            time = System.currentTimeMillis()
        }
        // idleFor advances Robolectric's clock by the given seconds and runs whatever falls due,
        // which is how interval-timed updates get delivered.
        fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // Set before the service exists, so 52.50 is the last known position that getLastLocation
        // returns.
        locationManager.simulateLocation(at(52.50))
        val service = PlatformKitImpl().getLocationService(app)!!

        var last: AndroidGeoPositioning? = null
        service.getLastLocation { last = it }
        idle()
        // A delta of 0.0 asks for the exact latitude.
        assertEquals(52.50, last!!.location.latitude, 0.0)

        val found = mutableListOf<Double>()
        val search = service.startSearch(LocationServiceRequest(object : ILocationServiceListener {
            override fun onLocationFound(position: AndroidGeoPositioning) = found.add(position.location.latitude)
            override fun onLocationUnavailable(servicesDisabled: Boolean) = Unit
            override fun onLocationAvailable() = Unit
            override fun onLocationError(errorType: ILocationServiceListener.ErrorType) = Unit
        }, interval = 1000))
        idle()
        idle(2)
        locationManager.simulateLocation(at(52.51))
        idle(2)
        // After cancel, the fix at 52.52 must not be reported.
        search.cancel()
        locationManager.simulateLocation(at(52.52))
        idle(2)
        // found starts with 52.50 although no new fix was simulated after the search began, so the
        // search first reports the position already known, then 52.51.
        assertEquals(listOf(52.50, 52.51), found)
    }

    /**
     * NATIVE graphics makes Robolectric draw real pixels, so the two bitmaps can differ in colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun glideDrawsACardTypesArtThroughTheAppsLoader() {
        val app = RuntimeEnvironment.getApplication()
        // Glide does not allow a blocking get on the main thread, so each load runs on a fresh
        // single-thread executor and the test waits on that future.
        fun load(cardType: String): Bitmap = Executors.newSingleThreadExecutor().submit<Bitmap> {
            Glide.with(app).asBitmap().load(CardTypeImage(cardType)).submit(80, 50).get()
        }.get()

        val visa = load("Visa")
        val other = load("Store card")
        // The bitmap keeps the 80 by 50 size requested in submit.
        assertEquals(80, visa.width)
        // The centre pixel at (40, 25) must differ, so a card type with its own art is drawn
        // differently from another card type.
        assertNotEquals(visa.getPixel(40, 25), other.getPixel(40, 25))
    }
}
