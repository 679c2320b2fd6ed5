/*
 * Fetches and uploads the user's photo through two injected use cases, running each on uiScope and
 * posting the outcome to LiveData the UI observes. Loading results are ignored, and each call
 * returns its Job so a caller can cancel it.
 */
package co.tallato.userphoto

import androidx.lifecycle.MutableLiveData
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.userphoto.GetUserPhoto
import co.tallato.domain.interactor.userphoto.PhotoRequestValues
import co.tallato.domain.interactor.userphoto.SetUserPhoto
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.userphoto.UserPhoto
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AccountPhotoViewModel(private val getUserPhotoUseCase: GetUserPhoto,
                            private val setUserPhotoUseCase: SetUserPhoto) : BaseViewModel() {

	val setUserPhotoLiveData: MutableLiveData<UserPhoto?> by lazy { MutableLiveData<UserPhoto?>() }

	val uploadUserPhoto: MutableLiveData<UserPhoto?> by lazy { MutableLiveData<UserPhoto?>() }

	init {
		// Injection runs in init, before either load call can be made.
		CustomerMobileApp.component.inject(this)
	}

	fun loadUserPhoto(): Job = uiScope.launch {
		// A Failure becomes a placeholder photo with status MISSING instead of an error, so
		// observers still get a value; a Success with no data posts null.
		when (val result = getUserPhotoUseCase(UseCase.EmptyRequestValues())) {
			is Result.Success -> {
				setUserPhotoLiveData.value = result.data?.userPhoto
			}
			is Result.Failure -> {
				setUserPhotoLiveData.value = UserPhoto(status = "MISSING")
			}
			is Result.Loading -> Unit
		}
	}

	fun uploadUserPhoto(filePath: String): Job = uiScope.launch {
		when (val result = setUserPhotoUseCase(PhotoRequestValues(filePath))) {
			is Result.Success -> {
				uploadUserPhoto.value = result.data?.userPhoto
			}
			is Result.Failure -> {
				// Upload failures go to the shared errorLiveData with only the first bmError
				// entry, so uploadUserPhoto keeps its previous value.
				errorLiveData.value = result.bmError.first()
			}
			is Result.Loading -> Unit
		}
	}
}
