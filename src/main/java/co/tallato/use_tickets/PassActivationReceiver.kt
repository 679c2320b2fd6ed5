package co.tallato.use_tickets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.tallato.analytics.AnalyticsPlatformAdapter

/**
 * Reports one activation of passes to analytics when its outcome arrives as the local broadcast
 * [ACTION] (sent by UseTickets.Presenter). It holds what was activated: [count] passes, from
 * [source] (the Available tab gives 1), whether a cloud pass and whether a pass needing an
 * enabler were among them.
 */
class PassActivationReceiver(
    private val analyticsPlatformAdapter: AnalyticsPlatformAdapter,
    private val source: Int,
    private val count: Int,
    private val lockedPassSelected: Boolean,
    private val enableeSelected: Boolean
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        analyticsPlatformAdapter.passesActivated(source, count, lockedPassSelected, enableeSelected,
            intent.getStringExtra(EXTRA_STATUS).orEmpty(), intent.getStringExtra(EXTRA_MESSAGE))
        // One report per activation.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
    }

    companion object {
        const val ACTION = "TicketActivationEvent"
        /** "success" or "failure". */
        const val EXTRA_STATUS = "status"
        const val EXTRA_MESSAGE = "message"
    }
}
