/*
 * Shows the card block or unblock screen, binding its layout to BlockUnblockCardViewModel and
 * reacting to that view model's LiveData. onViewCreated gives the view model the fare medium from
 * the arguments. Its observers then route errors, set the activity result on success, rebind the
 * UI configuration and finish the activity when asked. Failed actions are shown inline by
 * replacing the binding's UI configuration rather than by opening a dialog.
 */
package co.tallato.manage.block_unblock_card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentCardActionBinding
import co.tallato.domain.model.common.Navigate
import co.tallato.domain.model.fare_medium.FareMedium
import javax.inject.Inject
import org.octa.tallato.R

open class BlockUnblockCardFragment : BaseMvvmFragment() {
    init {
        CustomerMobileApp.component.inject(this)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    lateinit var binding: FragmentCardActionBinding
    lateinit var viewModelBlockUnblock: BlockUnblockCardViewModel

    /**
     * The factory always returns the injected instance, but ViewModelProvider reuses whatever is
     * already stored for this fragment. After the first read, any later injected instances are
     * ignored. Subclasses can override this to supply another view model.
     */
    open val viewModel: BlockUnblockCardViewModel
        get() {
            return CustomerMobileApp.appComponent.let {
                val blockUnblockCardViewModel = it.getBlockUnblockCardViewModel()
                ViewModelProvider(
                    this,
                    // Hands out the injected view model instance
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            blockUnblockCardViewModel as T
                    }
                ).get(BlockUnblockCardViewModel::class.java)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCardActionBinding.inflate(layoutInflater, container!!, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is cached in a field so that the error override below reaches the same instance
        // without going through the provider again.
        viewModelBlockUnblock = viewModel
        viewModelBlockUnblock.apply {
            fareMedium = arguments?.getParcelable<FareMedium>("fare_media")
            errorLiveData.observe(this@BlockUnblockCardFragment) { bmError ->
                if (bmError != null) {
                    handleError(bmError)
                }
            }

            // This only records RESULT_OK with the card's id for the caller. Closing the screen is
            // left to the navigation observer.
            isStateUpdateSuccessful.observe(this@BlockUnblockCardFragment) {
                if (it == true) {
                    activity?.apply {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("fareMediumIdToFocus", fareMedium?.fareMediumId)
                        })
                    }
                }
            }

            cardUiConfigurationLiveData.observe(this@BlockUnblockCardFragment) {
                binding.apply {
                    // The binding gets its lifecycle owner, configuration and view model only once
                    // a configuration arrives, so nothing is bound before then.
                    lifecycleOwner = viewLifecycleOwner
                    setUiConfig(it)
                    setViewModel(viewModelBlockUnblock)
                }
            }

            navigationLiveData.observe(this@BlockUnblockCardFragment) {
                when (it) {
                    is Navigate.FinishActivity -> {
                        activity?.finish()
                    }
                    else -> {}
                }
            }
        }

        // The analytics event fires only when the activity's "type" extra is 116. A missing extra
        // defaults to 0, so no event fires.
        val isBlockedCard =
            (activity?.intent?.getIntExtra("type", 0) == 116)
        if (isBlockedCard) {
            analyticsPlatformAdapter.blockUnblockCardScreenDisplayed()
        }
    }

    /**
     * Ignores the given title and message and shows a failed-action configuration inline. With no
     * fare medium nothing happens, and a state of 2 swaps in the unblock failure text.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        viewModelBlockUnblock.fareMedium?.run {
            var errorMessage = getString(R.string.fare_medium_block_card_failure_message)
            if (this.state == 2) {
                errorMessage = getString(R.string.fare_medium_unblock_card_failure_title)
            }
            binding.setUiConfig(viewModelBlockUnblock.getFailedActionConfiguration(errorMessage))
        }
    }

    companion object {
        fun newInstance() = BlockUnblockCardFragment()
    }
}
