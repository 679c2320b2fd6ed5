package co.tallato.add_wallet

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import co.tallato.AppBackend
import co.tallato.base.BaseMvvmFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Adding a wallet, opened as the payment methods' "add" chooser opens it (for result 800).
 */
@RunWith(RobolectricTestRunner::class)
class AddWalletTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own backend, which
     * tearDown stops.
     */
    private val backend = AppBackend()
    private val email = "kim@example.org"

    @After
    fun tearDown() = backend.stop()

    /**
     * Moves the main looper's clock 50 ms ahead, so work posted with a short delay runs too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * getDeclaredField looks only at BaseMvvmFragment itself, so the private isOnline flag must be
     * declared there.
     */
    private fun Fragment.isOnline() = BaseMvvmFragment::class.java.getDeclaredField("isOnline").apply { isAccessible = true }.getBoolean(this)

    private fun addWallet(nickname: String): AddWalletActivity {
        backend.session(email)
        val screen = Robolectric.buildActivity(AddWalletActivity::class.java,
            Intent(backend.app, AddWalletActivity::class.java).putExtra("shopping_cart_intent", true)).setup().get()
        // The fragment is looked up on each round, and the !! throws while it is absent. Typing
        // and the click wait until its isOnline flag is set.
        AppBackend.waitFor { idle(); screen.supportFragmentManager.findFragmentById(R.id.addWalletFragment)!!.isOnline() }
        assertEquals("Add wallet", screen.supportActionBar!!.title)
        screen.findViewById<EditText>(R.id.editTextWalletNickName).setText(nickname)
        screen.findViewById<Button>(R.id.buttonCreateWallet).performClick()
        return screen
    }

    @Test
    fun aNewWalletIsCreatedOnTheServerAndHandedBack() {
        val screen = addWallet("Work wallet")
        AppBackend.waitFor { idle(); screen.isFinishing }
        // 800 is the result code the payment methods' chooser opens this screen for.
        assertEquals(800, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("shopping_cart_intent", false))
        assertEquals(listOf("Work wallet"), backend.server.state().wallets(email).map { it.nickname })
    }

    @Test
    fun aWalletTheServerRefusesKeepsTheScreenAndSaysWhy() {
        // A blank nickname, which the server refuses.
        val screen = addWallet("  ")
        AppBackend.waitFor { idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The use case keeps no message of a refused call: the general one is shown.
        assertEquals(screen.getString(R.string.something_went_wrong), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(screen.isFinishing)
        // After the refusal the progress layout is hidden again and the toolbar shown.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingProgressLayout).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.toolbar).visibility)
    }
}
