package co.tallato.domain.interactor

import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.common.Result
import kotlin.coroutines.cancellation.CancellationException

/**
 * Base of the coroutine use cases: execute() makes the call, invoke() turns its envelope, or what
 * it threw, into a Result.
 */
abstract class UseCaseV2<P, R>(private val errorHandler: ErrorHandler) {

    abstract suspend fun execute(requestValues: P): Response<R?>?

    open suspend operator fun invoke(requestValues: P): Result<R> = try {
        val response = execute(requestValues)
        val errors = response?.errors.orEmpty()
        if (errors.isEmpty()) Result.Success(response?.data) else Result.Failure(errors)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.Failure(errorHandler.getErrors(e))
    }
}
