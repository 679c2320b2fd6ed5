package co.tallato.use_tickets

/**
 * The events the tickets screens pass on the RxEventBus.
 */
object UseTicketsEvents {
    /** Read the passes again. */
    class ForceReload

    /** A reload to run once the screen can take it. */
    class QueueReload

    /** A pass left the user (it was given away): drop it and the pass cache, then read the passes again. */
    class ClearCacheReload

    /** A pass's QR code is on screen. */
    class InitQrCodeReady
}
