package co.tallato.domain.model.autoload

/**
 * A wallet's autoload as the server returns it when asked for it. No caller reads its fields yet.
 */
class WalletCalendarAutoload
