/*
 * Supplies the screen state for removing a physical fare medium by overriding two hooks of
 * BlockUnblockCardViewModel. performOperation sends the card uuid to the remove use case.
 * updateCardUiConfiguration builds the confirmation and success texts from string resources and
 * cardDetailFormattedText, then publishes them through cardUiConfigurationLiveData.
 */
package co.tallato.manage.remove_physical_card

import android.text.SpannableStringBuilder

import co.tallato.R
import co.tallato.domain.interactor.fare_medium.RemoveFareMediumUseCase
import co.tallato.domain.model.common.Result
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel

import javax.inject.Inject

class RemovePhysicalFareMediumViewModel @Inject constructor(val removeFareMediumUseCase: RemoveFareMediumUseCase) : BlockUnblockCardViewModel() {
    /**
     * Wraps the uuid in the use case's request value and returns its Result unchanged, so success
     * and failure are handled by the caller.
     */
    override suspend fun performOperation(uuid: String): Result<Any?> {
        val requestValue = RemoveFareMediumUseCase.RemoveFareMediumRequestValue(uuid)
        return removeFareMediumUseCase(requestValue)
    }

    override fun updateCardUiConfiguration() {
        // Confirmation text: the message and confirm strings joined by a space, a blank line, the
        // card details, then a final line break.
        val startStatus = SpannableStringBuilder().apply {
            append(getString(R.string.fare_medium_remove_card_message))
            append(" ")
            append(getString(R.string.fare_medium_remove_card_confirm))
            appendln()
            appendln()
            append(cardDetailFormattedText)
            appendln()
        }
        // Success text reverses that order, with the card details first and the success message
        // after a blank line.
        val endStatus = SpannableStringBuilder().apply {
            append(cardDetailFormattedText)
            appendln()
            appendln()
            append(getString(R.string.fare_medium_remove_card_success))
        }
        val endStatusActionText = getString(R.string.fare_medium_remove_card)

        // Assigning value rather than calling postValue means this must run on the main thread.
        cardUiConfigurationLiveData.value = CardStateUiConfiguration(
            uiMode = 2,
            icon = R.drawable.ic_alert,
            startStatus = startStatus,
            endStatus = endStatus,
            endStatusActionText = endStatusActionText
        )
    }
}
