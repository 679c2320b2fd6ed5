package co.tallato.domain.model.payments

/**
 * The body sent to set or update a wallet's autoload. No caller fills its fields yet.
 */
class CreateWalletAutoload
