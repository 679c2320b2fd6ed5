/*
 * Runs the account-deletion screen, where the user may pick a card before confirming that the
 * account should be deleted. The user taps delete and confirms in a dialog. The view model is then
 * asked to delete the account, with the chosen card's uuid or null, and its LiveData drives the
 * loading, error and success states. On a true result, a local "LOGOUT" receiver is registered
 * before the SDK logout runs. When that broadcast arrives, an animated success panel replaces the
 * form. selectedCard and cardSelected are shared between onActivityResult and deleteAccount, and
 * logoutReceiver between registerReceiver and onDestroyView.
 */
package co.tallato.authentication.delete_account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.tallato.CustomerMobileApp
import co.tallato.add_payment_card.PaymentCard
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Result
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.use_tickets.BackHandler
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.invisible
import co.tallato.widgets.util.show

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_init_account_delete.*

import org.octa.tallato.R

class InitDeleteAccountFragment : BaseMvvmFragment(), BackHandler {

    /**
     * Injected in onInject and attached to the recycler view in onViewCreated; nothing here fills
     * it.
     */
    @Inject
    lateinit var adapter: TransferFundAdapter

    @Inject
    lateinit var viewModel: DeleteAccountViewModel

    /**
     * Set to true together with selectedCard in onActivityResult; deleteAccount sends a card id
     * only when both are set.
     */
    private var cardSelected: Boolean = false
    private var selectedCard: Card? = null
    /**
     * Holds the receiver registered after a successful delete so onDestroyView can unregister it;
     * null while none is registered.
     */
    private var logoutReceiver: BroadcastReceiver? = null

    /**
     * Resolved lazily so getString runs on first read, which happens after the fragment is
     * attached and has resources.
     */
    private val contentMessageLazy = lazy {
        getString(R.string.init_delete_account_message)
    }

    private val deleteLabelLazy = lazy {
        getString(R.string.delete_account)
    }

    private val dialogTitleLazy = lazy {
        getString(R.string.delete_account_dialog_title)
    }

    private val contentMessage: String get() = contentMessageLazy.value

    private val deleteLabel: String get() = deleteLabelLazy.value

    private val dialogTitle: String get() = dialogTitleLazy.value

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment must be hosted by AuthenticationActivity; this unchecked cast throws
        // otherwise.
        val appActivity = (activity as AuthenticationActivity)
        appActivity.supportActionBar?.title = deleteLabel
        appActivity.enableOrDisableDrawerHack(true)
        appActivity.makeAnnouncementForTitle(deleteLabel)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_init_account_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-anchors the buttons before the listeners are attached, so the layout change is
        // applied before first display.
        showAndMoveActionButtonToBottom()
        deleteMessageTextView.text = contentMessage
        deleteButton.text = deleteLabel
        deleteButton.setOnClickListener { onDeleteButtonClick() }
        cancelButton.setOnClickListener { onCancelButtonClick() }
        textViewChangePaymentMethod.setOnClickListener { onChangePaymentMethodClick() }
        walletFundTransferRecyclerView.adapter = adapter
        hideKeyboard()

        // Removes the title card's elevation and background so it sits flat on the screen.
        cardViewDeleteAccountTitle.elevation = 0f
        cardViewDeleteAccountTitle.setBackgroundResource(0)
    }

    private fun onDeleteButtonClick() {
        showDeleteAccountConfirmationDialog()
    }

    private fun onChangePaymentMethodClick() {
        // The flags ask PaymentMethodsActivity to hide its add and delete actions; request code
        // 103 is matched in onActivityResult.
        val intent = Intent(context, PaymentMethodsActivity::class.java)
        intent.putExtra("shopping_cart_intent", true)
        intent.putExtra("AUTOLOAD", true)
        intent.putExtra("HIDE_ADD_PAYMENT", true)
        intent.putExtra("HIDE_DELETE_PAYMENT", true)

        startActivityForResult(intent, 103)
    }

    private fun onCancelButtonClick() {
        finishDeleteAccountFragment()
    }

    /**
     * Builds the confirmation dialog only while a context exists; only the positive button leads
     * to deleteAccount.
     */
    private fun showDeleteAccountConfirmationDialog() {
        context?.let {
            MaterialDialog.Builder(it)
                    .title(dialogTitle)
                    .content(getString(R.string.delete_account_popup_content))
                    .positiveText(deleteLabel)
                    .positiveColor(ContextCompat.getColor(it, R.color.errorIndicatorColor))
                    .negativeColor(ContextCompat.getColor(it, R.color.orgCollectionPrimaryTextColor))
                    .onPositive { _, _ -> deleteAccount() }
                    .negativeText(getString(R.string.popup_cancel))
                    .onNegative { dialog, _ -> dialog.cancel() }
                    .build()
                    .show()
        }


    }

    private fun deleteAccount() {
        // Example: after a card with uuid "abc" is picked, cardId is "abc"; with no pick, null is
        // sent.
        val cardId = if (cardSelected && selectedCard != null) {
            selectedCard?.uuid
        } else null
        // Every confirmation adds a new observer, tied to this fragment's lifecycle, to the
        // LiveData that is returned.
        viewModel.getInitDeleteAccountLiveData(cardId)
                .observe(this, this::onDeleteAccountResult)
    }

    private fun showAndMoveActionButtonToBottom() {
        // Clears both buttons' top anchors, puts delete 24 pixels above cancel and puts cancel 24
        // pixels above the parent's bottom, so both sit at the bottom.
        val updatedConstraintSet = ConstraintSet().apply{
            clone(constraintLayoutDeactivateAccount)
            clear(deleteButton.id, ConstraintSet.TOP)
            clear(cancelButton.id, ConstraintSet.TOP)
            connect(deleteButton.id, ConstraintSet.BOTTOM, cancelButton.id, ConstraintSet.TOP, 24)
            connect(cancelButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 24)
        }
        updatedConstraintSet.applyTo(constraintLayoutDeactivateAccount)
    }

    private fun onDeleteAccountResult(result: Result<Boolean>?) {
        // Skips results that arrive after the fragment is detached, because the handlers below
        // touch views and the context.
        if (!isAdded) {
            return
        }
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {
                // The non-null assertion throws if a Success arrives carrying null data.
                if(result.data!!){
                    //display success page
                    registerReceiver()
                    logOut()

                }else{
                    //display dialog
                    showDefaultErrorDialog("","")
                    // Restores the buttons so the user can retry or cancel after the error dialog.
                    hideLoading()
                }
            }
            is Result.Failure -> {
                // Only the first error in the list is handled; the list must hold at least one
                // entry.
                handleError(result.bmError[0])
                hideLoading()
            }
            // A null emission changes nothing on screen.
            null -> Unit
        }
    }

    private fun logOut() {
        context?.let { TallatoSDK.logout(it) }
    }

    private fun onCommonErrorDialogConfirmationClick() {
        finishDeleteAccountFragment()
    }

    private fun finishDeleteAccountFragment() {
        activity?.finish()
    }

    /**
     * Safe calls let these run even when the synthetic view lookup yields null.
     */
    private fun showLoading() {
        loadingProgressLayout?.show()
        deleteButton?.invisible()
        cancelButton?.invisible()
    }

    private fun hideLoading() {
        loadingProgressLayout?.invisible()
        deleteButton?.show()
        cancelButton?.show()
    }
    /**
     * Runs two transitions in sequence. The first (300 ms) hides the form. When it ends, the
     * second reveals the success container and announces its texts. When that one ends, the
     * checkmark is selected, and 400 ms later the OK button fades in and gets a listener that
     * finishes the activity.
     */
    private fun  onDeleteAccountSuccess(){
        val deleteAccountSuccessContainerTransitionAutoTransition = SuperAutoTransition().apply {
            duration = 300
            interpolator = LinearOutSlowInInterpolator()
            doOnEnd {
                val containerContentAutoTransition = SuperAutoTransition().apply {
                    duration = 300
                    doOnEnd {
                        deleteAccountCheckmark.isSelected = true
                        deleteAccountCheckmark.postDelayed({
                            // Checked again because the 400 ms delay can outlast the fragment's
                            // attachment.
                            if (isAdded) {
                                deleteAccountButtonOk.animate().alpha(1f).setDuration(300)
                                deleteAccountButtonOk.setOnClickListener {
                                    activity?.finish()
                                }
                            }
                        }, 400)

                    }
                }
                TransitionManager.beginDelayedTransition(deleteAccountRootLayout, containerContentAutoTransition)
                view?.announceForAccessibility(deleteAccountSuccess.text)
                view?.announceForAccessibility(deleteAccountSuccessMessage.text)
                deleteAccountSuccessContainer.show()
            }
        }
        // beginDelayedTransition must come before the hide calls so those visibility changes are
        // animated.
        TransitionManager.beginDelayedTransition(deleteAccountRootLayout, deleteAccountSuccessContainerTransitionAutoTransition)
        cardViewDeleteAccountTitle.hide()
        walletFundTransferRecyclerView.hide()
        transferFundTextView.hide()
        cardViewPaymentMethodSpinnerDeleteAccount.hide()
        deleteButton.hide()
        cancelButton.hide()
        loadingProgressLayout.hide()
        textViewChangePaymentMethod.hide()
        groupDeleteAccount.hide()

    }

    // Shows the success screen once the logout broadcast arrives
    private fun registerReceiver() {
        // The receiver is kept so it can be unregistered when the view is destroyed.
        context?.let {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                   onDeleteAccountSuccess()
                }

            }
            logoutReceiver = receiver
            // Any local broadcast with action "LOGOUT" in this process triggers the success panel.
            LocalBroadcastManager.getInstance(it).registerReceiver(receiver, IntentFilter("LOGOUT"))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clears every menu item so this screen shows no options.
        menu.clear()
   }

    /**
     * Both device-error buttons close the hosting activity, just as cancel does.
     */
    override fun onDeviceTimeErrorButtonClick() {
        onCommonErrorDialogConfirmationClick()
    }

    override fun onDeviceLostOrStolenButtonClick() {
        onCommonErrorDialogConfirmationClick()
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, because onDeleteAccountSuccess touches views
        // that no longer exist afterwards.
        logoutReceiver?.let { receiver ->
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        }
        logoutReceiver = null
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
       // Returns true while the loading layout is visible and false otherwise, so back handling
       // depends on whether a request is in progress.
       return loadingProgressLayout.visibility == View.VISIBLE
    }

    private fun displayCardPaymentMethod() {
        // Example: lastFour "4242" and nickname "Work" give "4242 Work".
        textViewPaymentCardLastFourDigitAndNickName.text = "${selectedCard?.lastFour} ${selectedCard?.nickname}"
        textViewPaymentCardExpiry.text =
                getString(R.string.deactivate_account_card_expiration_text) + selectedCard?.expirationDate
        Glide.with(imageViewPaymentCardIcon.context)
                .load(selectedCard?.typeName?.let { PaymentCard.fromPaymentCardType(it).typeImage })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageViewPaymentCardIcon)
        textViewChangePaymentMethod.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the 103 request are handled, and only when exactly one payment method
        // was returned.
        if (requestCode == 103) {

            if (data != null && data.getParcelableArrayListExtra<PaymentMethod>("selected_card") != null) {
                val paymentMethods = data.getParcelableArrayListExtra<PaymentMethod>("selected_card")
                if (paymentMethods != null && paymentMethods.size == 1) {
                    // A single Card replaces the current selection; any other method type leaves
                    // the previous selection unchanged.
                    when (paymentMethods[0]) {
                        is Card -> {
                            selectedCard = (paymentMethods[0] as Card)
                            cardSelected = true
                            displayCardPaymentMethod()
                        }

                    }
                }
            }

        }
    }

    companion object {
        /**
         * The fragment takes no arguments, so the factory simply constructs it.
         */
        @JvmStatic
        fun newInstance() = InitDeleteAccountFragment()
    }
}
