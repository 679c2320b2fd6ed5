/*
 * Reports any throwable as a one-item list from BMError.fromThrowable.
 */
package co.tallato.domain.model.common

import javax.inject.Inject

class BmErrorHandler @Inject constructor() : ErrorHandler {
    override fun getErrors(throwable: Throwable): List<BMError> = listOf(BMError.fromThrowable(throwable))
}
