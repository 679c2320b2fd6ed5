package co.tallato.use_tickets

import android.view.View

/**
 * The views of a tickets tab that UseTicketsUIComponent switches between: the list with its
 * header, and the loading, signed-out, network error and no-tickets states with their texts. A tab
 * leaves out the ones it has not.
 */
class EmptyStates(
    val activeTicketsText: View? = null,
    val activeTicketsLayout: View? = null,
    val linearLayoutLogin: View? = null,
    val loadingUseTickets: View? = null,
    val linearLayoutNetworkDown: View? = null,
    val linearLayoutNoTickets: View? = null,
    val linearLayoutNoVirtualFareMedium: View? = null,
    val linearLayoutNoLoggedInText: View? = null,
    val linearLayoutNoNetworkText: View? = null,
    val linearLayoutNoTicketsText: View? = null
)
