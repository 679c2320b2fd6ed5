package co.tallato.use_tickets

/**
 * Which list a pass is shown in: the usable passes, the history of expired ones, or the passes
 * not attached to any fare medium.
 */
enum class PassType {
    AVAILABLE,
    EXPIRED,
    UNATTACHED
}
