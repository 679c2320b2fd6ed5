package co.tallato.domain.model.autoload

/**
 * The server's answer to deleting a wallet's autoload. No caller reads its fields yet.
 */
class DeleteAutoload
