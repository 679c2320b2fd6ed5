package co.tallato.domain.model.authentication.mfa

/**
 * What the two-factor setup call returns. No caller reads a field of it yet.
 */
class MFASetupResponse
