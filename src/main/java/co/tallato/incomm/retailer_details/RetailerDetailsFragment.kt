/*
 * Shows the retailer payment screen: a Code 128 barcode of the account number with its icon and
 * digits, the organisation, the store address, the merchant name, the amount, and one button that
 * leads onward. newInstance packs the values into the argument bundle, and onViewCreated reads
 * them back under the same keys. The wallet, history and fare-medium flags choose the message text
 * and which hidden button is shown, and the same flags steer the payment button's click. While
 * resumed, the window is held at full brightness; on pause it is set back to the system
 * brightness. The enlarge and cancel controls switch the requested orientation, and the action bar
 * is hidden whenever the view is built in landscape.
 */
package co.tallato.incomm.retailer_details

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.TaskStackBuilder
import androidx.core.view.ViewCompat
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.incomm.Incomm
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.manage.ManageCardsActivity
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.show
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.oned.Code128Writer
import org.octa.tallato.R

class RetailerDetailsFragment : BaseMvvmFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_retailer_detail, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // 1f is the maximum window brightness; onPause undoes this, so the override lasts only
        // while the fragment is in the foreground.
        setUpBrightness(1f)
    }

    override fun onPause() {
        super.onPause()
        // Writes the value from Util.getSystemBrightness back into the window, which replaces the
        // 1f set in onResume.
        setUpBrightness(Util.getSystemBrightness(activity))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val store: Incomm? = arguments?.getParcelable("INCOMM_STORE")
        val incommBarcodeDetail: IncommBarcodeDetail? = arguments?.getParcelable("INCOMM_BARCODE_DETAIL")
        // These are null only when the whole arguments bundle is null; a missing key in an
        // existing bundle gives 0 or false instead.
        val amount: Int? = arguments?.getInt("ORDER_INCOMM_AMOUNT")
        val isIntentForWalletLoad: Boolean? = arguments?.getBoolean("INCOMM_WALLET_LOAD")
        val isIntentFromHistoryWalletLoad: Boolean? = arguments?.getBoolean("INCOMM_HISTORY_WALLET_LOAD")
        val isIntentForFareMedium: Boolean? = arguments?.getBoolean("INCOMM_FAREMEDIUM_LOAD")

        // Drawing may be put off until the barcode view has been laid out, so the barcode can
        // appear after the text fields below are filled.
        generateBarcode(incommBarcodeDetail)

        // Either wallet flag selects the wallet message. Inside it, a fare-medium flag of false
        // shows the payment button, and any other value shows the manage-cards button.
        if(isIntentForWalletLoad == true || isIntentFromHistoryWalletLoad == true) {
            requireView().findViewById<TextView>(co.tallato.R.id.retailerDetailTicketTextView).text = getString(R.string.incomm_message_after_wallet_transaction_complete)
            if(isIntentForFareMedium == false) {
                requireView().findViewById<Button>(co.tallato.R.id.goToPaymentButton).show()
            } else {
                requireView().findViewById<Button>(co.tallato.R.id.goToManageScreenButton).show()
            }
        } else {
            requireView().findViewById<TextView>(co.tallato.R.id.retailerDetailTicketTextView).text = getString(R.string.incomm_message_after_ticket_transaction_complete)
            val button = requireView().findViewById<Button>(co.tallato.R.id.goToTicketButton)
            // In the ticket flow, showGoToButton may swap in the manage-cards button instead of
            // the ticket button.
            showGoToButton(button)
        }

        requireView().findViewById<TextView>(co.tallato.R.id.paymentToOrgTextView).text =
            incommBarcodeDetail?.orgName
        requireView().findViewById<TextView>(co.tallato.R.id.retailerDetailAddressTextView).text =
            store?.address?.formattedAddress
        requireView().findViewById<TextView>(co.tallato.R.id.retailerDetailsSubtitleTextView).text =
            String.format(getString(R.string.incomm_scan_barcode_at), store?.merchant?.name)
        requireView().findViewById<TextView>(co.tallato.R.id.paymentAmountTextView).text =
            amount?.let { confHelper.getConfigurationPurchaseOptionsCurrencySymbol(it) }

        requireView().findViewById<TextView>(co.tallato.R.id.enlargeBarcodeTextView).setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        requireView().findViewById<ImageView>(co.tallato.R.id.cancelFullScreenButton).setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Casts the host to RetailerDetailsActivity, so this fragment must only be placed in that
        // activity.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (activity as RetailerDetailsActivity).supportActionBar?.hide()
        } else {
            (activity as RetailerDetailsActivity).supportActionBar?.show()
        }

        requireView().findViewById<Button>(co.tallato.R.id.goToPaymentButton).setOnClickListener {
            // A wallet load returns result code 117 to the caller and closes. A history wallet
            // load opens PaymentMethodsActivity instead. With neither flag set, the click does
            // nothing.
            if(isIntentForWalletLoad == true) {
                activity?.setResult(117, Intent())
                activity?.finish()
            } else if(isIntentFromHistoryWalletLoad == true) {
                getContext()?.let { context ->
                    val intent = Intent(context, PaymentMethodsActivity::class.java)
                    val taskStackBuilder = TaskStackBuilder.create(context)
                    // Adds the target together with its declared parent activities, so back from
                    // the new screen moves up through those parents rather than returning here.
                    taskStackBuilder.addNextIntentWithParentStack(intent)
                    taskStackBuilder.startActivities()
                }
            }
        }

        requireView().findViewById<Button>(co.tallato.R.id.goToTicketButton).setOnClickListener {
            getContext()?.let { context ->
                val intent = Intent(context, UseTicketsActivity::class.java)
                // Marks the launch with a true boolean extra that UseTicketsActivity can read.
                intent.putExtra("INTENT_INCOMM_USE_TICKET", true)
                val taskStackBuilder = TaskStackBuilder.create(context)
                taskStackBuilder.addNextIntentWithParentStack(intent)
                taskStackBuilder.startActivities()
            }
        }

        requireView().findViewById<Button>(co.tallato.R.id.goToManageScreenButton).setOnClickListener {
            getContext()?.let { context ->
                val intent = Intent(context, ManageCardsActivity::class.java)
                val taskStackBuilder = TaskStackBuilder.create(context)
                taskStackBuilder.addNextIntentWithParentStack(intent)
                taskStackBuilder.startActivities()
            }
        }

    }

    /**
     * Generates a Code 128 barcode from the account number, waiting for layout if needed.
     * @param incommBarcodeDetail: IncommBarcodeDetail object
     */
    private fun generateBarcode(incommBarcodeDetail: IncommBarcodeDetail?) {
        val barcodeImageView = requireView().findViewById<ImageView>(co.tallato.R.id.barcodeImageView)

        // Before layout, or while a layout is pending, width and height may be zero or stale. In
        // that case drawing waits for the layout listener in the else branch.
        if(ViewCompat.isLaidOut(barcodeImageView) && !barcodeImageView.isLayoutRequested) {
            try {
                val width = barcodeImageView.width
                val height = barcodeImageView.height
                val writer = Code128Writer()
                // Asks ZXing for a matrix the exact pixel size of the view, so the bars fill the
                // ImageView without scaling. Only WriterException is caught here.
                val bitMatrix = writer.encode(incommBarcodeDetail?.accountNumber, BarcodeFormat.CODE_128, width, height)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

                // Copies the matrix one pixel at a time; for example, a 600×200 view costs 120,000
                // setPixel calls on the main thread.
                for (i in 0 until width) {
                    for (j in 0 until height) {
                        bitmap.setPixel(i, j, if (bitMatrix[i, j]) Color.BLACK else Color.WHITE)
                    }
                }

                // The icon, digits and barcode image are set only after encoding succeeds; if a
                // WriterException is thrown, all three stay as they were.
                Glide.with(requireContext()).load(incommBarcodeDetail?.iconUrl)
                        .into(requireView().findViewById<ImageView>(co.tallato.R.id.barcodeIconImageView))
                requireView().findViewById<TextView>(co.tallato.R.id.barcodeNumberTextView).text = incommBarcodeDetail?.accountNumber
                requireView().findViewById<ImageView>(co.tallato.R.id.barcodeImageView).setImageBitmap(bitmap)

            } catch (e: WriterException) {
                e.printStackTrace()
            }
        } else {
            barcodeImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removes itself first, so the barcode is drawn on the first layout change
                    // only and later size changes do not redraw it.
                    view.removeOnLayoutChangeListener(this)
                    try {
                        val width = view.width
                        val height = view.height
                        val writer = Code128Writer()
                        val bitMatrix = writer.encode(incommBarcodeDetail?.accountNumber, BarcodeFormat.CODE_128, width, height)
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

                        for (i in 0 until width) {
                            for (j in 0 until height) {
                                bitmap.setPixel(i, j, if (bitMatrix[i, j]) Color.BLACK else Color.WHITE)
                            }
                        }

                        Glide.with(requireContext()).load(incommBarcodeDetail?.iconUrl)
                                .into(requireView().findViewById<ImageView>(co.tallato.R.id.barcodeIconImageView))
                        requireView().findViewById<TextView>(co.tallato.R.id.barcodeNumberTextView).text = incommBarcodeDetail?.accountNumber
                        requireView().findViewById<ImageView>(co.tallato.R.id.barcodeImageView).setImageBitmap(bitmap)

                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    private fun setUpBrightness(value : Float){
        // Skips the change when the fragment is detached, because there is then no window to
        // change.
        if(isAdded && activity != null) {
            val lp: WindowManager.LayoutParams? = activity?.window?.attributes
            lp?.screenBrightness = value
            // Setting the attributes again is what makes the window apply the new brightness;
            // changing lp alone would not take effect.
            activity?.window?.attributes = lp
        }
    }

    private fun showGoToButton(goToButton: Button) {
        // In a fare-media app the manage-cards button is always shown, and the button passed in
        // stays hidden.
        if (confHelper.isFaremediaApp()) {
            val button = requireView().findViewById<Button>(co.tallato.R.id.goToManageScreenButton)
            button.show()
        } else {
            goToButton.show()
        }
    }

    companion object {
        /**
         * The keys here must match those read in onViewCreated. The order UUID is stored as well,
         * even though onViewCreated never reads it.
         */
        fun newInstance(incommStore: Incomm?, incommBarcodeDetail: IncommBarcodeDetail?,
                        amount: Int, isIntentForWalletLoad: Boolean,
                        isIntentFromHistoryWalletLoad: Boolean, incommOrderUuid : String?,
                        isIntentForLoadFareMedium: Boolean): RetailerDetailsFragment {
            val retailerDetailsFragment = RetailerDetailsFragment()
            val args = Bundle()
            args.putParcelable("INCOMM_STORE", incommStore)
            args.putInt("ORDER_INCOMM_AMOUNT", amount)
            args.putParcelable("INCOMM_BARCODE_DETAIL", incommBarcodeDetail)
            args.putBoolean("INCOMM_WALLET_LOAD", isIntentForWalletLoad)
            args.putBoolean("INCOMM_HISTORY_WALLET_LOAD", isIntentFromHistoryWalletLoad)
            args.putBoolean("INCOMM_FAREMEDIUM_LOAD", isIntentForLoadFareMedium)
            args.putString("INTENT_INCOMM_ORDER_UUID", incommOrderUuid)
            retailerDetailsFragment.arguments = args
            return retailerDetailsFragment
        }
    }

}
