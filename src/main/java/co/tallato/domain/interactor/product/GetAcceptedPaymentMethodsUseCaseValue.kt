/*
 * A request value naming the organization; its uuid may be null.
 */
package co.tallato.domain.interactor.product

import co.tallato.domain.interactor.UseCase

class GetAcceptedPaymentMethodsUseCaseValue(val organizationUuid: String?) : UseCase.RequestValues
