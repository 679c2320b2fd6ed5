package co.tallato.domain.model.authentication.mfa

/**
 * What the two-factor sign-in and PIN validation calls return. No caller reads a field of it yet.
 */
class MFAValidateResponse
