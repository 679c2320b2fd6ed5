package co.tallato.manage.remove_card.virtual

import co.tallato.CustomerMobileApp
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel
import co.tallato.manage.remove_physical_card.RemovePhysicalFareMediumFragment

/** The card action screen removing a virtual card: it first says what goes with the card. */
class RemoveVirtualFareMediumFragment : RemovePhysicalFareMediumFragment() {

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override val removalViewModel: BlockUnblockCardViewModel
        get() = CustomerMobileApp.appComponent.getRemoveVirtualFareMediumViewModel()
}
