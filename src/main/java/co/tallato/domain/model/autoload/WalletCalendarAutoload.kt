package co.tallato.domain.model.autoload

/**
 * A wallet's autoload as the server returns it when asked for it.
 */
class WalletCalendarAutoload : Autoload()
