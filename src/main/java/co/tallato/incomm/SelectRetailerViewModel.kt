package co.tallato.incomm

import android.location.Location

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.authentication.GetUser
import co.tallato.domain.interactor.payments.GetRetailersWithAddressUseCase
import co.tallato.domain.interactor.payments.GetRetailersWithAddressUseCaseValue
import co.tallato.domain.interactor.payments.GetRetailersWithLocationUseCase
import co.tallato.domain.interactor.payments.GetRetailersWithLocationUseCaseValue
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.incomm.Incomm
import co.tallato.domain.model.incomm.IncommStoreListResponse

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

/**
 * The retailers where an InComm order can be paid in cash: around the typed address (first the
 * user's own zip code), or around the device's location once location mode is on (the screen
 * starts and stops the updates when asked). It follows the screen's lifecycle: location updates
 * stop while the screen is paused and start again when it resumes.
 */
class SelectRetailerViewModel @Inject constructor(
    private val getRetailersWithAddressUseCase: GetRetailersWithAddressUseCase,
    private val getRetailersWithLocationUseCase: GetRetailersWithLocationUseCase,
    private val getUser: GetUser
) : BaseViewModel(), DefaultLifecycleObserver {

    val defaultZipCode = MediatorLiveData<String>()
    val startLocationLiveData = MutableLiveData<LocationCallback>()
    val openSettingLiveData = MutableLiveData<Boolean>()
    val stopLocationUpdateLiveData = MutableLiveData<Boolean>()
    val addressErrorLiveData = MutableLiveData<Int>()
    val locationAvailabilityLiveData = MutableLiveData<Boolean>()
    val retailerStoreListLiveData = MutableLiveData<List<Incomm>>()
    val displayLiveData = MutableLiveData<Display>()
    val checkPermissionLiveData = MutableLiveData<Boolean>()
    val isValidAddressLiveData = MutableLiveData<Boolean>()
    val lastTypedAddress = MutableLiveData<String>()
    val accessibilityLiveData = MutableLiveData<Pair<Int?, Int?>>()

    /** Whether the search is around the device's location (location mode). */
    var mRequestingLocationUpdates = false

    private var location: Location? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            location = result.lastLocation
            locationAvailabilityLiveData.value = true
        }
    }

    /** The postal code of the user's first address that has one, as the first search's address. */
    fun loadDefaultZipCode() {
        defaultZipCode.addSource(getUser.getLiveData(null)) { result ->
            if (result is Result.Success) {
                result.data?.user?.addresses?.firstNotNullOfOrNull { it.postalCode?.takeIf(String::isNotBlank) }
                    ?.let { defaultZipCode.value = it }
            }
        }
    }

    /** An address is needed to search by address. */
    fun getAddress(address: String) {
        val isValid = address.isNotBlank()
        isValidAddressLiveData.value = isValid
        addressErrorLiveData.value = if (isValid) null else R.string.incomm_address_is_required
    }

    /** Searches around the current location in location mode, else around [address]. */
    fun getRetailerList(radiusMiles: Double, address: String, orderUuid: String) {
        val current = location
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_no_retailer_logo, R.string.loading)
        uiScope.launch {
            val result = if (mRequestingLocationUpdates && current != null) {
                getRetailersWithLocationUseCase(GetRetailersWithLocationUseCaseValue(current.latitude, current.longitude, radiusMiles, orderUuid))
            } else {
                getRetailersWithAddressUseCase(GetRetailersWithAddressUseCaseValue(address, radiusMiles, orderUuid))
            }
            showRetailers(result)
        }
    }

    private fun showRetailers(result: Result<IncommStoreListResponse>) {
        when (result) {
            is Result.Success -> {
                val stores = result.data?.stores.orEmpty()
                retailerStoreListLiveData.value = stores
                if (stores.isEmpty()) {
                    displayLiveData.value = Display.EmptyState.ShowNoData(R.drawable.ic_no_retailer_logo, R.string.incomm_no_retailers_found)
                    accessibilityLiveData.value = Pair(R.string.incomm_no_retailers_found, null)
                } else {
                    displayLiveData.value = Display.EmptyState.ShowContent()
                }
            }
            is Result.Failure -> {
                displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error, R.string.something_went_wrong)
                accessibilityLiveData.value = Pair(R.string.popup_error, R.string.something_went_wrong)
                result.bmError.firstOrNull()?.let { errorLiveData.value = it }
            }
            is Result.Loading -> Unit
        }
    }

    /**
     * Starts location mode: with [checkPermission] the screen is first asked whether the location
     * permission is granted (it answers through [setPermissionHave]).
     */
    fun startLocation(checkPermission: Boolean) {
        if (checkPermission) {
            checkPermissionLiveData.value = true
        } else {
            mRequestingLocationUpdates = true
            startLocationLiveData.value = locationCallback
        }
    }

    /** Stops the updates; with [leaveLocationMode] the search goes back to the typed address. */
    fun stopLocationUpdate(leaveLocationMode: Boolean) {
        stopLocationUpdateLiveData.value = true
        if (leaveLocationMode) {
            mRequestingLocationUpdates = false
            location = null
        }
    }

    fun setPermissionHave(permissionHave: Boolean) {
        if (permissionHave) startLocation(false) else openSettingDialog(true)
    }

    fun openSettingDialog(open: Boolean) {
        openSettingLiveData.value = open
    }

    override fun onResume(owner: LifecycleOwner) {
        if (mRequestingLocationUpdates) startLocation(true)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (mRequestingLocationUpdates) stopLocationUpdate(false)
    }
}
