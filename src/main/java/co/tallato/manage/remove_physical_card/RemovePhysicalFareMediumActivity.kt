package co.tallato.manage.remove_physical_card

import co.tallato.manage.block_unblock_card.BlockUnblockCardActivity
import co.tallato.manage.block_unblock_card.BlockUnblockCardFragment

/** Removes a physical card ("fare_media") from the account; the card itself keeps working. */
class RemovePhysicalFareMediumActivity : BlockUnblockCardActivity() {
    override val fragment: BlockUnblockCardFragment
        get() = RemovePhysicalFareMediumFragment()
}
