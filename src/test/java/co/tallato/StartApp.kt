package co.tallato

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import backend.Seed
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.common.Result
import co.tallato.sdk.TallatoSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): installs the AndroidKeyStore stand-in, starts the backend stand-in
 * with its seed data, signs in with -Demail / -Dpassword when they are given (as the sign-in screen
 * does), launches the manifest's launcher activity under Robolectric, follows the activities the app
 * opens, prints the screen it reached and saves a screenshot to target/screens/. Not a test:
 * surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        // Installed first, before the backend, the sign-in or the app code runs.
        AndroidKeyStoreStandIn.install()
        val backend = AppBackend()
        // Seeds the backend's state before any request reaches it, so both the sign-in and the
        // launched screens see the seed data.
        Seed.into(backend.server.state())
        // The finally block stops the backend even when the launch or the screenshot throws.
        try {
            val email = System.getProperty("email")
            if (email != null) {
                // A missing -Dpassword becomes an empty string, so the sign-in is still attempted
                // and its result printed.
                val signedIn = backend.signIn(email, System.getProperty("password").orEmpty())
                println("sign in as $email: $signedIn")
                (signedIn as? Result.Success<SignInResponse>)?.data?.oauthToken?.let { TallatoSDK.doLogin(it).toBlocking().single() }
            }
            val app = RuntimeEnvironment.getApplication()
            // This is null when the manifest has no launcher activity; the loop is then skipped
            // and the screen!! below throws.
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var screen: Activity? = null
            while (intent != null) {
                // An intent with no component (an implicit one, such as a browser link) cannot be
                // built here, so it is only printed and the loop moves on.
                if (intent.component == null) {
                    println("started outside the app: $intent")
                    intent = shadowOf(app).nextStartedActivity
                    continue
                }
                println("started: ${intent.component!!.className}")
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                // setup() takes the activity through create, start, resume and visible in one
                // call.
                val opened = Robolectric.buildActivity(type, intent).setup().get()
                // Running the main looper lets the activity's posted work start the next activity
                // before nextStartedActivity is read.
                shadowOf(Looper.getMainLooper()).idle()
                // An activity that finishes itself after handing off (a splash, say) is not kept
                // as the screen reached.
                if (!opened.isFinishing) screen = opened
                intent = shadowOf(app).nextStartedActivity
            }
            // Throws if every activity opened had finished.
            val shown = screen!!
            shadowOf(Looper.getMainLooper()).idle()
            // An activity that is not a FragmentActivity prints an empty fragment list.
            val fragments = (shown as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            println("screen reached: ${shown.javaClass.name} ${fragments.map { it.javaClass.simpleName }}")
            val root = shown.window.decorView
            // The bitmap takes the decor view's measured size. The qualifiers set the screen to
            // 411 by 891 dp at xxhdpi's factor of 3, which is 1233 by 2673 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Named by the activity's simple class name, so each run overwrites that screen's last
            // image.
            val out = File("target/screens/${shown.javaClass.simpleName}.png")
            out.parentFile!!.mkdirs()
            // PNG is lossless, so the quality argument of 100 has no effect.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.path}")
        } finally {
            backend.stop()
        }
    }
}
