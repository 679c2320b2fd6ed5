/*
 * Changes a wallet autoload by handing the CreateWalletAutoload to
 * PaymentsRepository.updateAutoloadForWallet. responseObservable wraps the call into an Observable
 * of an Autoload that may be null.
 */
package co.tallato.domain.interactor.payments

import android.app.Application
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.payments.CreateWalletAutoload
import co.tallato.domain.repository.PaymentsRepository
import rx.Observable
import rx.Scheduler

/**
 * Changes the autoload of a wallet.
 */
class UpdateAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<CreateWalletAutoload, Autoload, PaymentsRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * This takes the same input as SetAutoLoadForWalletUseCase. A null request value throws at !!
     * once the block runs.
     */
    override fun buildObservable(requestValues: CreateWalletAutoload?): Observable<Autoload?> = responseObservable { repository.updateAutoloadForWallet(requestValues!!) }
}
