package co.tallato.domain.model.authentication

/**
 * The data of a PIN change. No caller reads a field of it.
 */
class ChangePinData
