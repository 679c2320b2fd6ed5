package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCase

/**
 * Same search as the address variant, but the origin is given as lattitude and logitude.
 */
data class GetRetailersWithLocationUseCaseValue(

        // The geographic coordinate to use as the search origin.
        val lattitude: Double,

        // The geographic coordinate to use as the search origin.
        val logitude: Double,

        // The search radius around the search location.
        val radius: Double,

        val orderUuid: String

) : UseCase.RequestValues
