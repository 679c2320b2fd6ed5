/*
 * Extends the physical-card removal screen and swaps in the virtual-card view model. When the card
 * still holds a balance, it adds a third button that opens the transfer screen. When that screen
 * reports success, the fragment marks the card's balance as zero locally and rebuilds the
 * confirmation texts. This way the rider can remove the card without losing money.
 */
package co.tallato.manage.remove_card.virtual

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import co.tallato.CustomerMobileApp
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel
import co.tallato.manage.remove_physical_card.RemovePhysicalFareMediumFragment
import co.tallato.transfer_balance.TransferBalanceActivity

import org.octa.tallato.R

/**
 * The card action screen removing a virtual card: it first says what goes with the card, and a card
 * holding a balance offers to move it to another card first (the transfer screen's remove-card flow).
 */
class RemoveVirtualFareMediumFragment : RemovePhysicalFareMediumFragment() {

    /**
     * Injects through appComponent, from which removalViewModel is also taken.
     */
    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    /**
     * Builds a new instance on each access. The base fragment passes it to ViewModelProvider,
     * which keeps the first stored instance of this class and drops later ones.
     */
    override val removalViewModel: BlockUnblockCardViewModel
        get() = CustomerMobileApp.appComponent.getRemoveVirtualFareMediumViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a card, no move-balance button is set up.
        val card = viewModelBlockUnblock.fareMedium ?: return
        // Shows the button only for a positive balance; a card holding 0 never shows it.
        if (card.storedValue > 0) binding.thirdActionButton.apply {
            visibility = View.VISIBLE
            setText(R.string.fare_medium_remove_card_move_balance)
            setOnClickListener {
                // The card goes in the "fare_media" extra, and the result returns under
                // MOVE_BALANCE.
                this@RemoveVirtualFareMediumFragment.startActivityForResult(Intent(context, TransferBalanceActivity::class.java)
                    .putExtra("fare_media", card).putExtra("ForRemoveCard", true), MOVE_BALANCE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful move is handled here. The button is hidden and the local card copy is
        // set to 0, so the rebuilt confirmation names a zero balance.
        if (requestCode == MOVE_BALANCE && resultCode == Activity.RESULT_OK) {
            binding.thirdActionButton.visibility = View.GONE
            viewModelBlockUnblock.fareMedium = viewModelBlockUnblock.fareMedium?.copy(storedValue = 0)
            viewModelBlockUnblock.updateCardUiConfiguration()
        } else {
            // Any other request code or result is passed to the base fragment.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private companion object {
        /**
         * Request code for the transfer screen's result.
         */
        const val MOVE_BALANCE = 1
    }
}
