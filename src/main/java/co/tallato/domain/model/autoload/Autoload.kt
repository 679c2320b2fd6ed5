package co.tallato.domain.model.autoload

/**
 * A wallet's autoload as the server returns it after setting or updating it. No caller reads its
 * fields yet.
 */
class Autoload
