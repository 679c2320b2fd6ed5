package co.tallato.domain.model.authentication

/**
 * The body of the Elerts token update. No caller in the app sets a field of it yet.
 */
class UpdateElertsTokenRequestData
