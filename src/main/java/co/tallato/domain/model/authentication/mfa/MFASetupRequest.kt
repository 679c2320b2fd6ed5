package co.tallato.domain.model.authentication.mfa

/**
 * The body of the two-factor setup call. No caller in the app sets a field of it yet.
 */
class MFASetupRequest
