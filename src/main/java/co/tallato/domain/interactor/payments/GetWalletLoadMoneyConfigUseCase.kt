/*
 * Fetches the amounts that may be loaded by passing both uuids to
 * PaymentsRepository.getWalletLoadMoneyConfiguration and returning its Observable of Data
 * unchanged.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.repository.PaymentsRepository

import rx.Observable
import rx.Scheduler

/**
 * The amounts that may be loaded into a wallet, for the wallet or fare medium given.
 */
class GetWalletLoadMoneyConfigUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                                  postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<GetWalletLoadMoneyConfigUseCaseValue, Data, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Neither uuid is checked here; nulls reach the repository as they are.
     */
    override fun buildObservable(requestValues: GetWalletLoadMoneyConfigUseCaseValue): Observable<Data> {
        // The wallet uuid comes first and the fare medium uuid second.
        return repository.getWalletLoadMoneyConfiguration(requestValues.walletUuid, requestValues.fareMediumUuid)
    }
}
