package co.tallato.use_tickets

/**
 * A fragment that is asked first when Back is pressed in its activity; what the answer means is
 * up to that activity.
 */
interface BackHandler {
    fun onBackPressed(): Boolean
}
