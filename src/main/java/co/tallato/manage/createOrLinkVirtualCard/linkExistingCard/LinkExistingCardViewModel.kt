/*
 * One coroutine call links the card. It posts Loading first, then on success shows content and
 * publishes the server's AddSmartCard. On failure only the first error goes to the inherited
 * errorLiveData, and the loading state stays until hideLoading or another state replaces it.
 * Offline and signed-out states are display states, not separate LiveData.
 */
package co.tallato.manage.createOrLinkVirtualCard.linkExistingCard

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.manage.LinkExistingCardUseCase
import co.tallato.domain.interactor.manage.LinkExistingCardUseCaseValue
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.model.manage.LinkExistingCard
import kotlinx.coroutines.launch
import org.octa.tallato.R
import javax.inject.Inject

/**
 * Adds a physical card to the account by its printed number and security code.
 */
class LinkExistingCardViewModel @Inject constructor(
    private val linkExistingCardUseCase: LinkExistingCardUseCase
) : BaseViewModel() {

    /**
     * Receives Loading, ShowContent and the two Error layouts; the screen renders whichever was
     * posted last.
     */
    val displayLiveData = MutableLiveData<Display>()
    /**
     * Set only on success; the screen treats any value as a linked card.
     */
    val linkExistingCardLiveData = MutableLiveData<AddSmartCard>()

    /**
     * All three strings go to the server as given; nothing is trimmed or checked here.
     */
    fun linkExistingCard(cardNumber: String, cardNickname: String, securityCode: String) = uiScope.launch {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.available_passes_empty_state, R.string.loading)
        when (val result = linkExistingCardUseCase(LinkExistingCardUseCaseValue(LinkExistingCard(cardNumber, cardNickname, securityCode)))) {
            is Result.Success -> {
                displayLiveData.value = Display.EmptyState.ShowContent()
                // A success without a payload still posts an empty AddSmartCard, so the observer
                // fires.
                linkExistingCardLiveData.value = result.data ?: AddSmartCard()
            }
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> {}
        }
    }

    /**
     * Signed-out state: an icon and a title, no description (null), and a sign-in button.
     */
    fun showSignInEmptyLayout() {
        displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.you_are_signed_out, null, R.string.sign_in)
    }

    /** The connection error, whose button links again. */
    fun showOfflineEmptyLayout() {
        // Retry text as the button; the screen decides what the button does.
        displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.network_connectivity_error,
            R.string.network_connectivity_error_message, R.string.autoload_retry)
    }

    /**
     * Clears Loading after a failure, since the failure branch does not.
     */
    fun hideLoading() {
        displayLiveData.value = Display.EmptyState.ShowContent()
    }
}
