package co.tallato.manage.block_unblock_card

import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.fare_medium.UpdateFareMediumStateUseCase
import co.tallato.domain.model.common.Navigate
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium

import kotlinx.coroutines.launch

import org.octa.tallato.R

import javax.inject.Inject

/**
 * An action on one card, confirmed on the card action screen: here blocking an active card or
 * unblocking a blocked one (state 2). Subclasses change the operation and its texts.
 */
open class BlockUnblockCardViewModel @Inject constructor() : BaseViewModel() {

    @Inject
    lateinit var updateFareMediumStateUseCase: UpdateFareMediumStateUseCase

    init {
        CustomerMobileApp.component.inject(this)
    }

    /** The card acted on; setting it sets the screen's texts. */
    var fareMedium: FareMedium? = null
        set(value) {
            field = value
            if (value != null) updateCardUiConfiguration()
        }

    val isStateUpdateSuccessful = MutableLiveData<Boolean>()
    val cardUiConfigurationLiveData = MutableLiveData<CardStateUiConfiguration>()
    val navigationLiveData = MutableLiveData<Navigate>()

    /** The card's nickname, then its printed number. */
    val cardDetailFormattedText: CharSequence
        get() = "${fareMedium?.nickname.orEmpty()}\n${context.getString(R.string.fare_medium_id, fareMedium?.printedCardNumber)}"

    /** Blocks an active card, unblocks a blocked one. */
    open suspend fun performOperation(uuid: String): Result<Any?> =
        updateFareMediumStateUseCase(updateFareMediumStateUseCase.UpdateFareMediumRequestValue(uuid, if (isBlocked) ACTIVE else BLOCKED))

    open fun updateCardUiConfiguration() {
        val action = getString(if (isBlocked) R.string.fare_medium_unblock_card else R.string.fare_medium_block_card)
        cardUiConfigurationLiveData.value = CardStateUiConfiguration(
            uiMode = 1,
            icon = R.drawable.ic_alert,
            startStatus = "${getString(if (isBlocked) R.string.fare_medium_unblock_card_message else R.string.fare_medium_block_card_message)}\n\n$cardDetailFormattedText",
            endStatus = "$cardDetailFormattedText\n\n${getString(if (isBlocked) R.string.fare_medium_unblock_card_success else R.string.fare_medium_block_card_success)}",
            endStatusActionText = action
        )
    }

    /** The screen's texts, with the failure [message] under them. */
    fun getFailedActionConfiguration(message: String): CardStateUiConfiguration? =
        cardUiConfigurationLiveData.value?.copy(message = message)

    /** The action button: the operation, or once it is done, back. */
    fun onActionClick() {
        val uuid = fareMedium?.uuid ?: return
        if (isStateUpdateSuccessful.value == true) {
            navigationLiveData.value = Navigate.FinishActivity()
            return
        }
        uiScope.launch {
            when (val result = performOperation(uuid)) {
                is Result.Success -> {
                    isStateUpdateSuccessful.value = true
                    cardUiConfigurationLiveData.value = cardUiConfigurationLiveData.value?.copy(message = null)
                }
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                else -> {}
            }
        }
    }

    fun onCancelClick() {
        navigationLiveData.value = Navigate.FinishActivity()
    }

    private val isBlocked get() = fareMedium?.state == BLOCKED

    /**
     * The texts of the screen: before (startStatus, with the button endStatusActionText) and after
     * the action (endStatus); message tells why the action failed.
     */
    data class CardStateUiConfiguration(
        val uiMode: Int,
        @DrawableRes val icon: Int,
        val startStatus: CharSequence,
        val endStatus: CharSequence,
        val endStatusActionText: String,
        val message: CharSequence? = null
    )

    private companion object {
        const val ACTIVE = 1
        const val BLOCKED = 2
    }
}
