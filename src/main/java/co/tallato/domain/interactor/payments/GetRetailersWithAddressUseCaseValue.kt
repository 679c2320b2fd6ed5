package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCase

/**
 * Request for a retailer search around a text address within radius.
 */
data class GetRetailersWithAddressUseCaseValue(

        // A human-readable address to use as the search origin.
        val address: String,

        // The search radius around the search location.
        val radius: Double,

        val orderUuid: String

) : UseCase.RequestValues
