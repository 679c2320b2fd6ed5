package co.tallato.manage.unattach_passes

import co.tallato.sdk.Pass
import co.tallato.sdk.RiderType

/**
 * Told by the unattached pass list which passes the rider chose to attach, with the rider types
 * they have in common (empty when none of them has any).
 */
interface AttachPassCallBackListener {
    fun onPassesSelected(commonTicketsSelected: List<Pass>, riderTypesList: List<RiderType>)
}
