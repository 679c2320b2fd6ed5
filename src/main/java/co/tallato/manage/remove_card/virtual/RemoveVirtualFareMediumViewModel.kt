/*
 * Supplies the removal call and the texts of the shared card action screen. The base view model
 * runs performOperation and shows the start and end texts built here.
 */
package co.tallato.manage.remove_card.virtual

import co.tallato.domain.interactor.fare_medium.RemoveFareMediumUseCase
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel

import org.octa.tallato.R

import javax.inject.Inject

/**
 * Removing a virtual card: the card exists only in the account, so its balance and passes go with
 * it; the confirmation names the balance lost.
 */
class RemoveVirtualFareMediumViewModel @Inject constructor(
    private val removeFareMediumUseCase: RemoveFareMediumUseCase,
    private val confHelper: ConfHelper
) : BlockUnblockCardViewModel() {

    /**
     * Called with the card's uuid; the use case's Result is returned unchanged.
     */
    override suspend fun performOperation(uuid: String): Result<Any?> =
        removeFareMediumUseCase(RemoveFareMediumUseCase.RemoveFareMediumRequestValue(uuid))

    override fun updateCardUiConfiguration() {
        // A missing card counts as 0, so the text shows the configured currency symbol with zero.
        val balance = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareMedium?.storedValue ?: 0)
        // The start text joins the lost-balance message and the confirmation prompt, then a blank
        // line and the card details; the end text shows the details first, then the success line.
        cardUiConfigurationLiveData.value = CardStateUiConfiguration(
            uiMode = 2,
            icon = R.drawable.ic_alert,
            startStatus = "${context.getString(R.string.fare_medium_remove_virtual_card_message, balance)} " +
                "${getString(R.string.fare_medium_remove_card_confirm)}\n\n$cardDetailFormattedText",
            endStatus = "$cardDetailFormattedText\n\n${getString(R.string.fare_medium_remove_card_success)}",
            endStatusActionText = getString(R.string.fare_medium_remove_card)
        )
    }
}
