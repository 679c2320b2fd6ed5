package co.tallato.manage.remove_card.virtual

import co.tallato.manage.block_unblock_card.BlockUnblockCardActivity
import co.tallato.manage.block_unblock_card.BlockUnblockCardFragment

/** Removes a virtual card ("fare_media") from the account, with what is on it. */
class RemoveVirtualFareMediumActivity : BlockUnblockCardActivity() {
    override val fragment: BlockUnblockCardFragment
        get() = RemoveVirtualFareMediumFragment()
}
