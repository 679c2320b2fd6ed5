/*
 * Removes a wallet's autoload through PaymentsRepository.deleteAutoloadForWallet.
 * responseObservable wraps the call into an Observable of a DeleteAutoload that may be null.
 */
package co.tallato.domain.interactor.payments

import android.app.Application
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.repository.PaymentsRepository
import rx.Observable
import rx.Scheduler

/**
 * Removes the autoload of a wallet.
 */
class DeleteAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, DeleteAutoload, PaymentsRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * The String request value goes on unchanged. A null one throws at !! when the block runs,
     * before any repository call.
     */
    override fun buildObservable(requestValues: String?): Observable<DeleteAutoload?> = responseObservable { repository.deleteAutoloadForWallet(requestValues!!) }
}
