/*
 * Holds a call's outcome: loading with optional data, success with data, or a list of errors.
 */
package co.tallato.domain.model.common

sealed class Result<out T> {
    class Loading<out T>(val data: T? = null) : Result<T>()
    class Success<out T>(val data: T?) : Result<T>()
    class Failure(val bmError: List<BMError>) : Result<Nothing>()
}
