/*
 * Runs the account deletion screen: it lists the organizations loaded by DeleteAccountViewModel,
 * asks the user to confirm, and then asks the view model to delete the account. When the view
 * model reports success, the fragment registers a local receiver for the "LOGOUT" broadcast and
 * then logs out through TallatoSDK. When that broadcast arrives, biometric data is removed and the
 * form is swapped for an animated success panel in two stages. Connectivity callbacks from the
 * base class enable or disable the delete button. After accountDeleted is set, those callbacks no
 * longer touch the form.
 */
package co.tallato.authentication.delete_account

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import co.tallato.CustomerMobileApp
import co.tallato.add_payment_card.PaymentCard
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.invisible
import co.tallato.widgets.util.show

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.android.synthetic.main.fragment_account_delete.*

import org.octa.tallato.R

/**
 * Open, so a subclass can override the open deleteLabel and dialogTitle values that feed the
 * action bar, the button and the dialog.
 */
open class DeleteAccountFragment : BaseMvvmFragment() {
    /**
     * Set only by onActivityResult, and only when the result holds exactly one Card; it stays null
     * until then.
     */
    private var selectedCard: Card? = null
    /**
     * Becomes true once the logout broadcast is handled; from then on onOffline and onOnline
     * return early, so they cannot restore the hidden form.
     */
    private var accountDeleted: Boolean = false
    /**
     * Kept so that onDestroyView can unregister the same instance that registerReceiver added.
     */
    private var logoutReceiver: BroadcastReceiver? = null
    lateinit var viewModel: DeleteAccountViewModel
    lateinit var adapter: TransferFundAdapter
    /**
     * Replaced on each non-empty organization list; an empty list leaves the previous names in
     * place.
     */
    private var orgNames = ArrayList<String>()

    /**
     * Lazy, because getString needs an attached fragment; it is first read in onCreate.
     */
    open val deleteLabel by lazy { getString(R.string.delete_account) }

    open val dialogTitle by lazy { getString(R.string.delete_account_dialog_title) }

    private fun deleteAccount() {
        viewModel.deleteAccount()
    }

    @SuppressLint("SetTextI18n")
    private fun displayCardPaymentMethod() {
        // Fills the card row from selectedCard; when typeName is null, Glide is given a null model
        // instead of a type image.
        textViewPaymentCardLastFourDigitAndNickName.text =
            "${selectedCard?.lastFour} ${selectedCard?.nickname}"
        textViewPaymentCardExpiry.text =
            getString(R.string.deactivate_account_card_expiration_text) +
                    "${selectedCard?.expirationDate}"
        Glide.with(
            imageViewPaymentCardIcon.context
        )
            .load(
                selectedCard?.typeName?.let {
                    PaymentCard.fromPaymentCardType(
                        it
                    ).typeImage
                }
            ).transition(DrawableTransitionOptions.withCrossFade()).into(
                imageViewPaymentCardIcon
            )
        textViewChangePaymentMethod.visibility = View.VISIBLE
    }

    private fun finishDeleteAccountFragment() {
        activity?.finish()
    }

    private fun hideLoading() {
        loadingProgressLayout?.invisible()
        deleteButton?.show()
        cancelButton?.show()
    }

    /**
     * With no context nothing is sent, so the logout receiver never fires and the success panel is
     * never shown.
     */
    private fun logOut() {
        context?.let {
            TallatoSDK.logout(it)
        }
    }

    /**
     * The observers use the fragment as owner; a Loading state swaps the buttons for the spinner,
     * and errors reach handleError through errorLiveData.
     */
    private fun observeLiveData() {
        viewModel.displayLiveData.observe(this, Observer { displayState ->
            when (displayState) {
                is Display.EmptyState.ShowContent -> {
                    hideLoading()
                }
                is Display.EmptyState.Loading -> {
                    showLoading()
                }
                is Display.EmptyState.Error -> {

                }
                else -> Unit
            }
        })

        viewModel.errorLiveData.observe(this, Observer { bmError ->
            bmError?.apply {
                handleError(this)
            }
        })

        viewModel.orgListLiveData.observe(this, Observer { orgList ->
            if (orgList.organizations.isNotEmpty()) {
                // For example, organizations named A and B give orgNames [A, B], and setOrgList
                // then binds a fresh adapter.
                orgNames = ArrayList<String>().also { names -> orgList.organizations.forEach { org -> names.add(org.name) } }
                setOrgList()
            }
        })

        // Only a true value continues the flow; false is ignored.
        viewModel.deleteSuccessLiveData.observe(this, Observer { deleteAccountState ->
            if (deleteAccountState) {
                onDeleteAccountResult()
            }
        })
    }

    private fun onCancelButtonClick() {
        finishDeleteAccountFragment()
    }

    private fun onCommonErrorDialogConfirmationClick() {
        finishDeleteAccountFragment()
    }

    private fun onDeleteAccountResult() {
        // If the fragment was detached before the result arrived, it neither registers the
        // receiver nor logs out.
        if (!isAdded) return
        // The receiver is registered before logout, so a LOGOUT broadcast sent during logout is
        // not missed.
        registerReceiver()
        logOut()
    }

    /**
     * Stage one hides the form under a 300 ms transition. When that ends, stage two reveals the
     * success container. When stage two ends, the checkmark is selected, and 400 ms later the OK
     * button fades in over 300 ms.
     */
    private fun onDeleteAccountSuccess() {
        accountDeleted = true
        BiometricKeystore.removeBiometricData(context)
        hideLoading()
        val transitionForHiding =
            SuperAutoTransition().apply {
                setDuration(300L)
                setInterpolator(LinearOutSlowInInterpolator())
            }
        // The end listener is attached before the transition starts at the beginDelayedTransition
        // call below, so the second stage follows the first.
        transitionForHiding.doOnEnd {
            val transitionForShowing = SuperAutoTransition().apply { setDuration(300L) }
            transitionForShowing.doOnEnd {
                deleteAccountCheckmark.isSelected = true
                deleteAccountCheckmark.postDelayed(
                    {
                        // Checked again because the 400 ms delayed runnable can run after the
                        // fragment has been detached.
                        if (isAdded) {
                            deleteAccountButtonOk.animate().alpha(1f).setDuration(300L)
                            // The OK button gets its finish action only at this point, after the
                            // animation sequence.
                            deleteAccountButtonOk.setOnClickListener {
                                activity?.finish()
                            }
                        }
                    },
                    400L
                )
            }
            deleteAccountRootLayout?.let { TransitionManager.beginDelayedTransition(it, transitionForShowing) }
            view?.announceForAccessibility(deleteAccountSuccess.text)
            view?.announceForAccessibility(deleteAccountSuccessMessage.text)
            deleteAccountSuccessContainer.show()
        }
        // beginDelayedTransition must come before the hide calls that follow, so that they are
        // captured and animated.
        deleteAccountRootLayout?.let { TransitionManager.beginDelayedTransition(it, transitionForHiding) }
        cardViewDeleteAccountTitle.hide()
        walletFundTransferRecyclerView.hide()
        transferFundTextView.hide()
        cardViewPaymentMethodSpinnerDeleteAccount.hide()
        infoLayout.hide()
        deleteButton.hide()
        cancelButton.hide()
        loadingProgressLayout.hide()
        textViewChangePaymentMethod.hide()
        groupDeleteAccount.hide()
    }

    private fun onDeleteButtonClick() {
        // An offline tap reports CONNECTION_ERROR; the confirmation dialog is shown only while
        // online.
        if (!isOnline) {
            handleError(BMError(BMError.CONNECTION_ERROR))
        } else {
            showDeleteAccountConfirmationDialog()
        }
    }

    // The success state is shown once the logout broadcast arrives.
    private fun registerReceiver() {
        // The intent's contents are ignored; any local "LOGOUT" broadcast triggers the success
        // sequence.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        onDeleteAccountSuccess()
                    }
                }.also { receiver -> logoutReceiver = receiver },
                IntentFilter("LOGOUT")
            )
        }
    }

    private fun setOrgList() {
        // Each call builds a new OrgAdapter and layout manager, replacing whatever the list showed
        // before.
        val adapter = OrgAdapter(orgNames)
        dynamicOrgListRecyclerView.layoutManager = LinearLayoutManager(context)
        dynamicOrgListRecyclerView.adapter = adapter
    }

    /**
     * Clears the top constraints of both buttons and stacks them at the bottom: delete sits 24 px
     * above cancel, and cancel sits 24 px above the parent's bottom.
     */
    private fun showAndMoveActionButtonToBottom() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayoutDeactivateAccount)
        constraintSet.clear(
            deleteButton.id,
            ConstraintSet.TOP
        )
        constraintSet.clear(
            cancelButton.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            deleteButton.id,
            ConstraintSet.BOTTOM,
            cancelButton.id,
            ConstraintSet.TOP,
            24
        )
        constraintSet.connect(
            cancelButton.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            24
        )
        constraintSet.applyTo(constraintLayoutDeactivateAccount)
    }

    private fun showDeleteAccountConfirmationDialog() {
        // Inside apply, this is the Context, so the fragment's getString and deleteAccount are
        // reached through a qualified this.
        context?.apply {
            MaterialDialog.Builder(this)
                .title(dialogTitle)
                .content(this@DeleteAccountFragment.getString(R.string.delete_account_popup_content))
                .positiveText(deleteLabel)
                .positiveColor(ContextCompat.getColor(this, R.color.errorIndicatorColor))
                .negativeColor(ContextCompat.getColor(this, R.color.orgCollectionPrimaryTextColor))
                .onPositive { _, _ ->
                    this@DeleteAccountFragment.deleteAccount()
                }
                .negativeText(this@DeleteAccountFragment.getString(R.string.popup_cancel))
                .onNegative { dialog, _ ->
                    dialog.cancel()
                }
                .build()
                .show()
        }
    }

    private fun showLoading() {
        loadingProgressLayout?.show()
        deleteButton?.invisible()
        cancelButton?.invisible()
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 103 is handled. A "selected_card" list with zero or several entries
        // leaves the current card unchanged.
        if (requestCode == 103) {
            data?.let {
                val selectedCards =
                    it.getParcelableArrayListExtra<Parcelable>("selected_card")
                if (selectedCards != null && selectedCards.size == 1) {
                    // The cast throws if the entry is not a PaymentMethod; of those entries, only
                    // Card instances are kept.
                    val selectedPaymentCard = selectedCards[0] as PaymentMethod
                    if (selectedPaymentCard is Card) {
                        selectedCard = selectedPaymentCard
                        displayCardPaymentMethod()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity.let {
            // The host must be an AuthenticationActivity; the cast fails otherwise.
            val activity = it as AuthenticationActivity
            activity.supportActionBar?.title = deleteLabel
            activity.enableOrDisableDrawerHack(true)
            activity.makeAnnouncementForTitle(deleteLabel)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_account_delete, container, false
        )
    }

    override fun onDeviceLostOrStolenButtonClick() {
        onCommonErrorDialogConfirmationClick()
    }

    override fun onDeviceTimeErrorButtonClick() {
        onCommonErrorDialogConfirmationClick()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Unlike onOnline, the guard here comes before super, so the base class's offline handling is
     * also skipped once the account is deleted.
     */
    override fun onOffline() {
        if (accountDeleted) return
        super.onOffline()
        hideLoading()
        ll_network_connectivity_error_view.visibility = View.VISIBLE
        val senderAccountDetailButtonBackground =
            ColorUtils.setAlphaComponent(confHelper.indicatorsError, 26)
        deleteButton.backgroundTintList =
            ColorStateList.valueOf(senderAccountDetailButtonBackground)
        infoLayout.visibility = View.GONE
        deleteButton.isEnabled = false
    }

    override fun onOnline() {
        // super runs before the guard, so the base class still sees connectivity return after the
        // account is deleted.
        super.onOnline()
        if (accountDeleted) return
        // The organization list is requested again each time connectivity returns.
        viewModel.getOrgList()
        ll_network_connectivity_error_view.visibility = View.GONE
        infoLayout.visibility = View.VISIBLE
        deleteButton.backgroundTintList =
            ColorStateList.valueOf(confHelper.indicatorsError)
        deleteButton.isEnabled = true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing the menu removes any options items while this screen is shown.
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The constraints are moved first, then the label and click handlers are set, then the
        // observers are attached.
        showAndMoveActionButtonToBottom()
        deleteButton.text = deleteLabel
        deleteButton.setOnClickListener { onDeleteButtonClick() }
        cancelButton.setOnClickListener { onCancelButtonClick() }
        observeLiveData()
        hideKeyboard()
    }

    override fun onDestroyView() {
        // The receiver is unregistered here and the field is cleared, so a later call does not
        // unregister the same receiver again.
        logoutReceiver?.let { receiver ->
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        }
        logoutReceiver = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; the fragment needs no bundle to work.
         */
        @JvmStatic
        fun newInstance() = DeleteAccountFragment()
    }
}
