package co.tallato.domain.model.common

/**
 * Turns what a call threw into the errors a use case reports.
 */
interface ErrorHandler {
    fun getErrors(throwable: Throwable): List<BMError>
}
