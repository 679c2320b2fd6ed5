package co.tallato.sdk

import co.tallato.domain.model.common.BMError

/**
 * The errors of a server envelope, thrown where a call's result carries them.
 */
class BMErrors(val errors: List<BMError>) : RuntimeException(errors.firstOrNull()?.message)
