package co.tallato.domain.interactor.userphoto

import co.tallato.domain.interactor.UseCase

/** The path of the image file to upload as the account photo. */
class PhotoRequestValues(val filePath: String) : UseCase.RequestValues
