/*
 * After a pass transfer succeeds, brings this device's stored passes into line with the server
 * reply. invoke takes its result from the base use case and changes nothing unless it is a
 * Success. On success it deletes the pass row for cloud transfers and empties the in-memory pass
 * cache. It then saves the reply through the database manager and puts the saved pass list back
 * into the reply. execute sends only the uuid and destination to the repository, so the storage
 * target type only steers the local cleanup.
 */
package co.tallato.domain.interactor.passes

import android.app.Application

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.ticket_storage.TransferPassResponse
import co.tallato.domain.repository.TransferPassRepository
import co.tallato.sdk.Api.JsonResponse
import co.tallato.sdk.PassCacheDatabaseManager
import co.tallato.sdk.model.ticket_storage.TicketStorageTargetType
import co.tallato.sdk.passcache.PassCacheManager

import com.google.gson.Gson
import javax.inject.Inject

class TransferPassUseCase @Inject constructor(private val transferPassRepository: TransferPassRepository, bmErrorHandler: BmErrorHandler, private val application: Application) : UseCaseV2<TransferPassUseCase.TransferPassUseCaseValue, TransferPassResponse>(bmErrorHandler) {


    /**
     * Because this is an inner class, each value must be built through a TransferPassUseCase
     * instance, for example useCase.TransferPassUseCaseValue(uuid, dest, type).
     */
    inner class TransferPassUseCaseValue(val passUuid: String, val destination: String, val ticketStorageTargetType: TicketStorageTargetType)

    override suspend fun invoke(requestValue: TransferPassUseCaseValue): Result<TransferPassResponse> {
        val result = super.invoke(requestValue)

        if (result is Result.Success) {
            // Only a cloud target deletes the local row here; other target types leave it to the
            // save step below.
            if (requestValue.ticketStorageTargetType == TicketStorageTargetType.TYPE_CLOUD) {
                // We delete the transferred pass from this device's database.
                PassCacheDatabaseManager.getInstance(application.applicationContext).deletePass(requestValue.passUuid)
            }


            PassCacheManager.get().evictAll() // clear pass cache
            val cacheDatabaseManager = PassCacheDatabaseManager.getInstance(application.applicationContext)
            // The whole Result.Success wrapper is serialized, not just its data, so the parser
            // gets the wrapper's JSON field names.
            val jsonResponse = JsonResponse(Gson().toJson(result))
            val resultAfterSavingAllPass = cacheDatabaseManager.parseJsonResponseAndSaveWithDBClear(jsonResponse)
            // If data is null the safe call skips the swap, and the result is still returned as
            // Success.
            result.data?.passes = resultAfterSavingAllPass.passes//Replacing the passes list from API response with newly have saved passes list
        }

        return result
    }

    /**
     * The target type is not passed on; only the uuid and destination reach the repository.
     */
    override suspend fun execute(requestValues: TransferPassUseCaseValue): Response<TransferPassResponse> {
        return transferPassRepository.transferPass(requestValues.passUuid, requestValues.destination)
    }
}
