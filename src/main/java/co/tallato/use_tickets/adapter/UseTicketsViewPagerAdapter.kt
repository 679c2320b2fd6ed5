/*
 * Supplies a fixed set of three tabs (active, available and history) to a pager through
 * FragmentPagerAdapter. Each position maps to its own fragment and title, and the constructor flag
 * is passed only to the available page.
 */
package co.tallato.use_tickets.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import co.tallato.use_tickets.TicketHistoryFragment
import co.tallato.use_tickets.UseTicketsActiveFragment
import co.tallato.use_tickets.UseTicketsAvailableFragment

import org.octa.tallato.R

@Suppress("RedundantOverride")
class UseTicketsViewPagerAdapter(fm: FragmentManager, private val context: Context, isFromIncomm: Boolean) : FragmentPagerAdapter(fm) {
    private val isFromIncomm: Boolean

    init {
        this.isFromIncomm = isFromIncomm
    }

    /**
     * Any position other than 0 or 1 falls through to the history page. getItem and getPageTitle
     * must keep the same order, or the tab titles would not match their pages.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> UseTicketsActiveFragment()
            1 -> UseTicketsAvailableFragment.newInstance(isFromIncomm)
            else -> return TicketHistoryFragment()
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.use_tickets_active)
            1 -> context.getString(R.string.use_tickets_available)
            else -> return context.resources.getString(R.string.use_tickets_history)
        }
    }

}
