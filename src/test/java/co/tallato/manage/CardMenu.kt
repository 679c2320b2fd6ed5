package co.tallato.manage

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.settings.SettingsActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import org.junit.Assert.assertEquals
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home's drawer and Settings, and the card menu of a card in "My cards", as a rider taps through them. */
object CardMenu {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** From the home's drawer, the screen of the entry with this title, open. */
    fun <A : Activity> fromDrawer(title: String, screen: Class<A>): A {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        home.drawer.openDrawer(GravityCompat.START, false)
        idle()
        (0 until home.navigationList.childCount).map { home.navigationList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationItemText).text == title }.performClick()
        return started(screen)
    }

    /** From the drawer's Settings, the screen of the settings menu's item with this title, open. */
    fun <A : Activity> fromSettings(title: String, screen: Class<A>): A {
        val settings = fromDrawer("Settings", SettingsActivity::class.java)
        lateinit var item: View
        AppBackend.waitFor {
            idle()
            item = (settings.window.decorView as ViewGroup).descendants.firstOrNull { (it as? TextView)?.text?.toString() == title } ?: return@waitFor false
            true
        }
        generateSequence(item) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        return started(screen)
    }

    private fun <A : Activity> started(screen: Class<A>): A {
        return Robolectric.buildActivity(screen, AppBackend.started(screen)).setup().get().also { idle() }
    }

    /** From the home's drawer, "My cards" with the rider's cards listed. */
    fun myCards(): ManageCardsActivity = fromDrawer("My cards", ManageCardsActivity::class.java)

    /** Taps the listed card with this nickname; its menu's titles. */
    fun ManageCardsActivity.openCard(nickname: String): List<String> {
        lateinit var rows: List<View>
        AppBackend.waitFor {
            idle()
            val list = findViewById<RecyclerView?>(R.id.recyclerViewCards)
            rows = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
            rows.any { TicketTabs.texts(it).contains(nickname) }
        }
        rows.first { TicketTabs.texts(it).contains(nickname) }.performClick()
        return menu()
    }

    /** The card menu of the card shown, once its screen is up. */
    private fun ManageCardsActivity.menuList(): RecyclerView {
        lateinit var menu: RecyclerView
        AppBackend.waitFor {
            idle()
            val shown = supportFragmentManager.findFragmentById(R.id.container) as? ManageCardActionFragment
            menu = shown?.takeIf { it.isResumed }?.requireView()?.findViewById(R.id.recyclerViewCardMenu) ?: return@waitFor false
            menu.childCount > 0
        }
        return menu
    }

    /** The card menu's titles, each row scrolled into view. */
    private fun ManageCardsActivity.menu(): List<String> {
        val menu = menuList()
        return (0 until menu.adapter!!.itemCount).map {
            menu.scrollToPosition(it)
            idle()
            menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.cardDetailsItemName).text.toString()
        }
    }

    /** Taps the card menu's row with this title. */
    fun ManageCardsActivity.tap(title: String) {
        val position = menu().indexOf(title)
        val menu = menuList()
        menu.scrollToPosition(position)
        idle()
        menu.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.linearLayoutFareMediaCardDetailsItem).performClick()
    }

    /** The screen the card menu started for a result, open; and the intent it started. */
    fun <A : Activity> ManageCardsActivity.opened(screen: Class<A>): Pair<A, Intent> {
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        return Robolectric.buildActivity(screen, started.intent).setup().get().also { idle() } to started.intent
    }
}
