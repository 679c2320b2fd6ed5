/*
 * Fills a ticket-details layout from a Pass and reports the view to analytics. newInstance packs
 * the pass and a fragment type into the arguments, and onViewCreated reads them back under the
 * same keys. It stores the pass in a lateinit field and then calls setTicketDetails. That method
 * reveals each optional row only when its data exists, and it formats dates and times through
 * confHelper. The analytics call reads the stored pass, so it must run after the pass is assigned.
 */
package co.tallato.use_tickets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.Pass
import co.tallato.sdk.hide

import kotlinx.android.synthetic.main.fragment_ticket_details.*

import org.octa.tallato.R

import java.util.Date
import java.util.Locale

import javax.inject.Inject

class TicketDetailsFragment : BaseMvvmFragment() {
    /**
     * Assigned only in onViewCreated, and only when the "pass" argument is present.
     */
    private lateinit var pass: Pass

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    companion object {
        /**
         * The keys "pass" and "fragment_type" must match the ones onViewCreated reads.
         */
        fun newInstance(pass: Pass, fragmentType: String): Fragment {
            return TicketDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("pass", pass)
                    putString("fragment_type", fragmentType)
                }
            }
        }
    }

    private fun getDate(date: Date): String {
        return confHelper.dateDisplayFormat.format(date)
    }

    private fun getTime(date: Date): String {
        return confHelper.timeDisplayFormat.format(date)
    }

    private fun setTicketDetails() {
        val labelName = pass.getLabelName(Locale.getDefault().language)
        if (labelName != null) {
            this.labelName.text = labelName
        }

        // The serial is appended right after the label string, because the "" adds nothing between
        // them.
        pass.serial.let { if (!it.isNullOrEmpty()) {
            ticketHeader.visibility = View.VISIBLE
            ticketHeader.text = getString(R.string.ticket_details_serial_number) + "" + pass.serial
        }
        }
        // Joins origin and destination as "A / B". With only one of them present, it shows that
        // name alone with no separator. confHelper decides, for each issuer, whether long names
        // are used.
        val originDestination = StringBuilder()
        pass.getFilterAttribute("origin", confHelper.isDisplayLongNameForOd(pass.issuer?.userUuid))?.apply {
            originDestination.append(this)
        }
        pass.getFilterAttribute("destination", confHelper.isDisplayLongNameForOd(pass.issuer?.userUuid))?.apply {
            if (originDestination.isNotEmpty()) originDestination.append(" / ")
            originDestination.append(this)
        }
        if (originDestination.isNotEmpty()) {
            orginDestination.visibility = View.VISIBLE
            orginDestination.text = "$originDestination"
        }

        if(pass.firstUseDate !=null) {
            firstActivationText.visibility = View.VISIBLE
            firstActivationTextValue.visibility = View.VISIBLE
            firstActivationTextValue.text = "${getDate(pass.firstUseDate!!.time)} ${getTime(pass.firstUseDate!!.time)}"
        }
        if(pass.orderItem !=null) {
            if (!pass.orderItem?.orderTimePurchased.isNullOrEmpty()) {
                purchaseTimeText.visibility = View.VISIBLE
                purchaseTimeValue.visibility = View.VISIBLE
                // If parsing the purchase time yields null, the row is still made visible but its
                // value text is left unchanged.
                val purchaseCalendar =
                    ApiUtility.getCalendarFromS(pass.orderItem?.orderTimePurchased)
                purchaseCalendar?.time?.apply {
                    purchaseTimeValue.text = "${getDate(this)} ${getTime(this)}"
                }
            }
            if (!pass.orderItem?.orderCard.isNullOrEmpty()) {
                paymentMethodText.visibility = View.VISIBLE
                paymentMethodTextValue.visibility = View.VISIBLE
                // The card value is lowercased and trimmed before comparing, so " InComm " also
                // shows the cash label.
                if(pass.orderItem?.orderCard?.toLowerCase(Locale.getDefault())?.trim() == "incomm")
                paymentMethodTextValue.text = getString(R.string.receipt_payment_method_cash)
                else paymentMethodTextValue.text = pass.orderItem?.orderCard
            }
            price.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(pass.orderItem?.price)
       }
        // An allowedUses of 0 is shown as unlimited instead of a count.
        if (pass.allowedUses == 0) {
            remainingUsesTextValue.text = activity?.getString(R.string.use_tickets_unlimited)
        }else {
            remainingUsesTextValue.text = pass.remainingUses.toString()
        }
        if (pass.expiration !=null) {
            expiredTimeText.visibility = View.VISIBLE
            expiredTimeTextValue.visibility = View.VISIBLE
            expiredTimeTextValue.text = "${getDate(pass.expiration!!.time)} ${getTime(pass.expiration!!.time)}"
        }
        // The match is case-sensitive, so any status other than "USING" or "USABLE", including
        // null, shows the expired label.
        statusTag.text =  when(pass.status){
            "USING" ->getString(R.string.use_tickets_active)
            "USABLE" -> getString(R.string.use_tickets_available)
            else -> getString(R.string.use_tickets_expired)
        }
       // This match is case-insensitive. Only expired passes get the error styling, and for them
       // the remaining-uses row is hidden.
       if(pass.status.equals("EXPIRED",true)) {
                statusTag.setBackgroundResource(R.drawable.bg_subscription_error_status)
                statusTag.setTextColor(confHelper.dataThemePrimaryTextColor)
                remainingUsesTextValue.hide()
                remainingUsesText.hide()
       }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ticket_details, container, false)!!
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getParcelable<Pass>("pass")?.let {
            pass = it
            setTicketDetails()
        }

        arguments?.getString("fragment_type")?.let {
            // Reads the lateinit pass, so it depends on the "pass" argument having been handled
            // just above.
            analyticsPlatformAdapter.featureViewTicketDetails(it, pass.productUuid)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
