/*
 * Reads a wallet's autoload through PaymentsRepository.getAutoloadForWallet. responseObservable
 * wraps the call into an Observable of a WalletCalendarAutoload that may be null.
 */
package co.tallato.domain.interactor.payments

import android.app.Application
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.model.autoload.WalletCalendarAutoload
import co.tallato.domain.repository.PaymentsRepository
import rx.Observable
import rx.Scheduler

/**
 * The autoload set up for a wallet.
 */
class GetAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, WalletCalendarAutoload, PaymentsRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * The String request value goes on unchanged. A null one throws at !! once the block runs,
     * before any repository call.
     */
    override fun buildObservable(requestValues: String?): Observable<WalletCalendarAutoload?> = responseObservable { repository.getAutoloadForWallet(requestValues!!) }
}
