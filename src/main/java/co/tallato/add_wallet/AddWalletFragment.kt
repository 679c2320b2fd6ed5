package co.tallato.add_wallet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.widgets.ProgressViewLayout
import co.tallato.widgets.util.connectionErrorDialog
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.isOnline
import co.tallato.widgets.util.show
import com.google.android.material.textfield.TextInputEditText
import javax.inject.Inject

/**
 * Fragment for adding a new wallet.
 * This fragment handles the UI and logic for creating a new wallet,
 * including network status checks, displaying loading indicators, and handling success/error states.
 */
class AddWalletFragment : BaseMvvmFragment() {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var viewModel: AddWalletViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so it exists before the create button can be clicked.
        viewModel = createViewModel<AddWalletViewModel>()
    }

    /**
     * Initiates the wallet creation process.
     * It checks for network connectivity, gathers the wallet nickname,
     * and calls the ViewModel to add the wallet.
     * If there's no network connection, it displays an error dialog.
     */
    private fun createWallet() {
        // context is forced non-null, so calling this while the fragment is detached throws.
        if (!context?.isOnline()!!) {
            context?.connectionErrorDialog()
        } else {
            val wallet = Wallet()

            // The nickname is sent as typed, with no check for empty text.
            wallet.setWalletNickName(

                    requireView().findViewById<TextInputEditText>(R.id.editTextWalletNickName).text.toString()
            )

            // Each call starts a new request with its own observer, bound to the fragment's
            // lifecycle.
            viewModel.addWallet(wallet).observe(this) { result ->
                onCreateWalletResult(result)
            }
        }
    }

    /**
     * Handles the result of the wallet creation API call.
     *
     * @param result The [Result] of the wallet creation operation, which can be Loading, Success, or Failure.
     */
    private fun onCreateWalletResult(result: Result<Data>?) {
        // A null result changes nothing on screen.
        when (result) {
            is Result.Loading -> {
                // Hide toolbar and show loading indicator
                activity?.findViewById<Toolbar?>(R.id.toolbar)?.hide()
                view?.findViewById<LinearLayout>(R.id.loadingProgressLayout)?.show()
            }

            is Result.Success -> {
                // Announce success for accessibility
                view?.announceForAccessibility(getString(org.octa.tallato.R.string.payment_successfully_added_a_new_card))
                // Finish activity and set result to indicate success
                activity?.let { context ->
                    analyticsPlatformAdapter.paymentMethodAdded("wallet", "", "success", "")
                    val data = Intent().apply {
                        // Passes the caller's shopping_cart_intent flag back, defaulting to false
                        // when the extra is absent.
                        putExtra("shopping_cart_intent", context.intent?.getBooleanExtra("shopping_cart_intent", false))
                    }
                    // The launching activity receives result code 800 and this data on success.
                    context.setResult(800, data)
                    context.finish()
                }
            }

            is Result.Failure -> {
                // Show toolbar and hide loading indicator
                activity?.findViewById<Toolbar?>(R.id.toolbar)?.show()
                view?.findViewById<LinearLayout>(R.id.loadingProgressLayout)?.hide()
                // Assumes bmError holds at least one error; first() and [0] throw on an empty
                // list.
                analyticsPlatformAdapter.paymentMethodAdded("wallet", "", "failure", result.bmError.first().message)
                // Handle the error
                handleError(result.bmError[0])
            }

            else -> {
                // No action needed for null result
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ):

            View {
        // Inflate the layout for this fragment
        return inflater.inflate(org.octa.tallato.R.layout.fragment_add_wallet, container, false)
    }

    /**
     * Injects the required dependencies for this fragment.
     */
    override fun onInject() {
        // Fills analyticsPlatformAdapter; it is lateinit, so any use before this runs throws.
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Called immediately after onCreateView has returned, but before any saved state has been restored in to the view.
     * It's used here to set up UI elements and click listeners.
     *
     * @param view The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up progress view colors
        requireView().findViewById<ProgressViewLayout>(R.id.progressViewLayout).apply {
            // Progress colors follow the theme's accent and background colors from confHelper.
            setProgressColor(
                    confHelper.getBackgroundThemeAccentColor(),
                    confHelper.getBackgroundThemeBackgroundColor()
            )
        }
        // Set up the create wallet button click listener
        requireView().findViewById<Button>(R.id.buttonCreateWallet).apply {
            setOnClickListener {
                createWallet()
            }
        }
    }

    companion object
}
