package co.tallato.manage.remove_physical_card

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.manage.block_unblock_card.BlockUnblockCardFragment
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel

import org.octa.tallato.R

/**
 * The card action screen removing the card from the account; subclasses change the removal's
 * view model.
 */
open class RemovePhysicalFareMediumFragment : BlockUnblockCardFragment() {

    /** A new injected instance on each access. */
    open val removalViewModel: BlockUnblockCardViewModel
        get() = CustomerMobileApp.appComponent.getRemovePhysicalFareMediumViewModel()

    override val viewModel: BlockUnblockCardViewModel
        get() = removalViewModel.let { removal ->
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = removal as T
            }).get(removal.javaClass)
        }

    /** A failed removal shows under the screen's texts. */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        binding.setUiConfig(viewModelBlockUnblock.getFailedActionConfiguration(getString(R.string.fare_medium_remove_card_failure)))
    }
}
