package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCase

/**
 * @param uuid the fare medium's uuid
 */
class FareMediumRequestValues(val uuid: String) : UseCase.RequestValues
