package co.tallato.domain.interactor.authentication

/**
 * The body of the PIN change call. No caller in the app builds one yet.
 */
class ChangePinRequest
