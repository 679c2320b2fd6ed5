package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCase

/**
 * The pass to activate and where the rider is, the coordinates as decimal strings.
 */
class FareMediumDeepLinkActivationUseCaseValue(val lat: String, val lon: String, val passUuid: String) : UseCase.RequestValues
