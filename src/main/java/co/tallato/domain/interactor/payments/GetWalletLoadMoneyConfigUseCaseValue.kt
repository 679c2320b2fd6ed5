/*
 * Wallet and fare medium uuids for GetWalletLoadMoneyConfigUseCase; either may be null.
 */
package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCase

class GetWalletLoadMoneyConfigUseCaseValue(val walletUuid: String?, val fareMediumUuid: String?) : UseCase.RequestValues
