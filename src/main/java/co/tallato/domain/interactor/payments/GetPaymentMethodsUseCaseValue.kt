/*
 * A request value holding an organization uuid, which may be null.
 */
package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCase

class GetPaymentMethodsUseCaseValue(val organizationUUID: String?) : UseCase.RequestValues
