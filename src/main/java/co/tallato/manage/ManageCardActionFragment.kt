/*
 * Shows one card's header from the FareMedium in the arguments and lists the configured menu
 * through FareMediumCardDetailsAdapter, which calls showScreen with an item's type and title.
 * showScreen maps the type to an activity, hands it the card and the title, and starts it for a
 * result; onActivityResult then replaces this screen with a freshly loaded card list.
 */
package co.tallato.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.autoload.AutoloadActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.card_history.CardHistoryActivity
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.init_fare_capping.InitFareCappingActivity
import co.tallato.manage.available_passes.AvailablePassesActivity
import co.tallato.manage.block_unblock_card.BlockUnblockCardActivity
import co.tallato.manage.transfer_pass.TransferPassActivity
import co.tallato.manage.unattach_passes.UnattachedPassesActivity
import co.tallato.manage.upass.UPassValidationActivity
import co.tallato.transfer_balance.TransferBalanceActivity
import co.tallato.transfer_virtual_card.TransferVirtualCardActivity
import co.tallato.manage.remove_card.virtual.RemoveVirtualFareMediumActivity
import co.tallato.manage.remove_physical_card.RemovePhysicalFareMediumActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * One card: its nickname, number and balance, and the configured card menu
 * (fare_medium_card_details_menu), whose items open their screens for this card. A screen that
 * changed the card answers RESULT_OK with "fareMediumIdToFocus"; the cards are then read again.
 */
class ManageCardActionFragment : BaseMvvmFragment(), FareMediumCardDetailsAdapter.ItemClickCallback {

    private lateinit var fareMedium: FareMedium

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_card_action, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance stores the card under FARE_MEDIA; the !! throws if the fragment was created
        // without it.
        fareMedium = requireArguments().getParcelable(FARE_MEDIA)!!
        view.findViewById<TextView>(R.id.textViewFareMediaNickname).text = fareMedium.nickname
        view.findViewById<TextView>(R.id.textViewId).text = getString(R.string.fare_medium_id, fareMedium.printedCardNumber)
        view.findViewById<TextView>(R.id.textViewBalance).text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareMedium.storedValue)
        view.findViewById<RecyclerView>(R.id.recyclerViewCardMenu).apply {
            layoutManager = LinearLayoutManager(context)
            // A missing configuration or menu gives an empty list, so the menu then shows no
            // items.
            adapter = FareMediumCardDetailsAdapter(confHelper, this@ManageCardActionFragment,
                confHelper.conf?.clients?.customerMobile?.fareMediumCardDetailsMenu.orEmpty())
        }
    }

    override fun showScreen(fareType: String?, title: String?) {
        // The type picks the screen; an unknown type yields null, and the elvis returns without
        // starting anything. For example, "fare_capping" and "connect_fare_capping" both open
        // InitFareCappingActivity, which is told which one through "fare_capping_type";
        // "block_unblock_card" sends 116 as "type" when the card's state is 2 and 0 otherwise;
        // "remove_card" picks the virtual or the physical removal screen from the card's virtual
        // flag.
        val intent = when (fareType) {
            "card_history" -> Intent(context, CardHistoryActivity::class.java)
            "fare_capping", "connect_fare_capping" -> Intent(context, InitFareCappingActivity::class.java)
                .putExtra("fare_capping_type", fareType)
            "block_unblock_card" -> Intent(context, BlockUnblockCardActivity::class.java)
                .putExtra("type", if (fareMedium.state == 2) BLOCKED_CARD else 0)
            "unattached_passes" -> Intent(context, UnattachedPassesActivity::class.java)
            "transfer_pass" -> Intent(context, TransferPassActivity::class.java)
            "available_passes" -> Intent(context, AvailablePassesActivity::class.java)
            "upass" -> Intent(context, UPassValidationActivity::class.java)
            "transfer_virtual_card" -> Intent(context, TransferVirtualCardActivity::class.java).putExtra("fare_media_id", fareMedium.fareMediumId)
            "transfer_balance" -> Intent(context, TransferBalanceActivity::class.java)
            "remove_card" -> Intent(context, if (fareMedium.virtual) RemoveVirtualFareMediumActivity::class.java else RemovePhysicalFareMediumActivity::class.java)
            "autoload" -> Intent(context, AutoloadActivity::class.java).putExtra("fare_media_id", fareMedium.fareMediumId)
            else -> null
        } ?: return
        // Every screen gets the card as "fare_media" and the menu item's title as "title", and all
        // are started with the same request code, CARD_SCREEN, so onActivityResult cannot tell
        // which screen answered.
        startActivityForResult(intent.putExtra("fare_media", fareMedium).putExtra("title", title), CARD_SCREEN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CARD_SCREEN && resultCode == Activity.RESULT_OK) {
            val activity = requireActivity() as AppCompatActivity
            // The back stack is popped before the list replaces the container's content, so Back
            // does not return to this card with its old values; the new list opens the card named
            // by "fareMediumIdToFocus", if the result has one.
            activity.supportFragmentManager.popBackStack()
            replaceFragment(activity, ManageCardsFragment.newInstance(data?.getStringExtra("fareMediumIdToFocus")), R.id.container)
        } else {
            // Other request codes, and cancelled or failed results, go to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val FARE_MEDIA = "fare_media"
        private const val CARD_SCREEN = 100
        /**
         * Sent as "type" for a card in state 2; any other state sends 0.
         */
        private const val BLOCKED_CARD = 116

        fun newInstance(fareMedium: FareMedium) = ManageCardActionFragment().apply {
            arguments = bundleOf(FARE_MEDIA to fareMedium)
        }
    }
}
