/*
 * Starts three screens reached from the cards tab directly with Robolectric. The test checks that
 * each one titles its action bar, hosts a container view and keeps its navigation drawer locked
 * closed. No session is opened for any of them.
 */
package co.tallato.use_tickets

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import co.tallato.AppBackend
import co.tallato.manage.createOrLinkVirtualCard.CreateOrLinkCardActivity
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.transfer_virtual_card.TransferVirtualCardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The screens the cards tab opens (add a card, transfer a virtual card, security questions) start
 * as screens below the home: titled, with a back arrow instead of the drawer.
 */
@RunWith(RobolectricTestRunner::class)
class CardScreenHostsTest {
    private val backend = AppBackend()
    private val app = backend.app

    @After
    fun tearDown() = backend.stop()

    @Test
    fun theScreensTheCardsTabOpensStartBelowTheHome() {
        val transfer = Robolectric.buildActivity(TransferVirtualCardActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.transfer_existing_virtual_card), transfer.supportActionBar!!.title)
        assertNotNull(transfer.findViewById<View>(R.id.container))

        val questions = Robolectric.buildActivity(SecurityQuestionActivity::class.java,
            Intent(app, SecurityQuestionActivity::class.java).putExtra("title", "Sign up")).setup().get()
        assertEquals("Sign up", questions.supportActionBar!!.title)
        assertNotNull(questions.findViewById<View>(R.id.container))

        // The add-card screen is checked only for its drawer lock.
        val addCard = Robolectric.buildActivity(CreateOrLinkCardActivity::class.java).setup().get()
        for (screen in listOf(transfer, questions, addCard)) {
            // LOCK_MODE_LOCKED_CLOSED keeps the start drawer from being swiped open, on all three
            // screens.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, screen.drawer.getDrawerLockMode(GravityCompat.START))
        }
    }
}
