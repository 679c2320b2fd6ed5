/*
 * Lets the user enter a voucher code, redeems it through VoucherRedeemViewModel and shows success
 * or failure. The view model is created in onCreate; onViewCreated sizes the code input from
 * confHelper, registers this fragment as its completion listener and starts observing result,
 * loading and error LiveData against the view lifecycle. When the code view reports completion,
 * onComplete checks connectivity and submits. Results swap the pin and success layouts, announce
 * the change for accessibility and log analytics.
 */
package co.tallato.voucher_redeem

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.ticket_storage.TicketStorageHelper
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.voucher_redeem.widgets.VoucherCodeView
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.postDelay
import co.tallato.widgets.util.show
import kotlinx.android.synthetic.main.fragment_voucher_redeem.*
import org.octa.tallato.R
import javax.inject.Inject

class VoucherRedeemFragment : BaseMvvmFragment(), VoucherCodeView.VoucherCodeCompletionListener {

    private lateinit var voucherRedeemViewModel: VoucherRedeemViewModel

    @Inject
    lateinit var preference: SharedPreferences

    @Inject
    lateinit var ticketStorageHelper: TicketStorageHelper

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Must run after the view exists, since the observers use viewLifecycleOwner and touch view
     * widgets; onViewCreated calls it.
     */
    private fun initializeLiveDataObserver() {
        observeResultLiveData()
        observeDisplayLoadingLiveData()
        observeErrorLiveData()
    }

    private fun isSavePassToDevice() = ticketStorageHelper.isSaveToDevice()

    /**
     * Null emissions are ignored; true shows the progress bar and false hides it.
     */
    private fun observeDisplayLoadingLiveData() =
        voucherRedeemViewModel.displayLoading.observe(viewLifecycleOwner, { isLoading ->
            isLoading?.let {
                if (it) progressBar.show() else progressBar.hide()
            }
        })

    private fun observeErrorLiveData() {
        // Null errors are skipped; one specific code is handled like a false redeem result, and
        // any other code goes to handleError.
        voucherRedeemViewModel.errorResult.observe(viewLifecycleOwner, { errorData ->
            errorData?.let {
                // 66704: the voucher code was rejected as invalid
                when (it.code) {
                    66704 -> showVoucherCodeInvalid()
                    else -> handleError(it)
                }
            }
        })
    }

    private fun observeResultLiveData() {
        voucherRedeemViewModel.voucherRedeemResult.observe(viewLifecycleOwner, { result ->
            result?.let {
                // A false result takes the same path as the invalid-code error, so both clear the
                // input and log a failure.
                when (it) {
                    true -> {
                        pinLayout.visibility = View.GONE
                        successLayout.visibility = View.VISIBLE
                        checkmark.isSelected = true
                        // Announcement and focus event are posted 200 ms later, after the success
                        // layout is made visible; the spoken text joins the success title and
                        // message.
                        postDelay(200) {
                            successLayout.announceForAccessibility(
                                "${voucherCodeSuccess.text} " +
                                        "\n ${successMessage.text}"
                            )
                            successLayout.sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_FOCUSED
                            )
                        }
                        voucherCode.clear()
                        // Success is logged with an empty detail string, while failures pass the
                        // invalid-code message.
                        analyticsPlatformAdapter.voucherCodeApplied("success", "")
                    }
                    false -> showVoucherCodeInvalid()
                }
            }
        })
    }

    internal fun performRedeemVoucherRequest() {
        // Offline, nothing is sent and the connection dialog is shown instead.
        if (!isOnline) {
            showNetworkUnavailableAlert()
            return
        }

        // The current input value and the device-storage setting go along with a fixed order type
        // string.
        voucherRedeemViewModel.redeemVoucherCode(
            "tvm_voucher_order", voucherCode.getValue(), isSavePassToDevice()
        )
    }

    private fun showNetworkUnavailableAlert() {
        // The dialog callback re-enters performRedeemVoucherRequest, which checks connectivity
        // again, so retrying while still offline shows the dialog once more.
        connectionErrorDialog(
            R.string.autoload_retry,
            false,
            R.string.ok,
            false,
            { performRedeemVoucherRequest() }
        )
    }

    /**
     * Shared by the false result and the invalid-code error; no method in this class hides
     * failureMessage again.
     */
    private fun showVoucherCodeInvalid() {
        message.visibility = View.GONE
        failureMessage.visibility = View.VISIBLE
        voucherCode.announceForAccessibility(failureMessage.text)
        voucherCode.clear()
        analyticsPlatformAdapter.voucherCodeApplied("failure", getString(R.string.voucher_redeem_invalid_code_msg))
    }

    private fun startUseTicketsActivity() {
        // Builds a back stack from UseTicketsActivity's declared parent, so Back from it goes to
        // that parent instead of returning here.
        val builder = TaskStackBuilder.create(activity!!)
        builder.addNextIntentWithParentStack(Intent(context, UseTicketsActivity::class.java))
        builder.startActivities()
    }

    /**
     * Called by VoucherCodeView once the code is complete; the submitting announcement is made
     * only when online.
     */
    override fun onComplete() {
        if (isOnline) {
            performRedeemVoucherRequest()
            voucherCode.announceForAccessibility(getString(R.string.submitting_voucher_code))
        } else {
            showNetworkUnavailableAlert()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model outlives view recreation and keeps its
        // LiveData.
        voucherRedeemViewModel = ViewModelProvider(
                this, createViewModel(VoucherRedeemViewModel::class.java)
        ).get(VoucherRedeemViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_voucher_redeem, container, false)

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume so typing can start at once.
        voucherCode.focus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The prompt text and the number of input cells both come from the configured voucher code
        // length.
        message.text =
                getString(R.string.voucher_redeem_enter_msg, confHelper.getVoucherCodeLength())
        voucherCode.updateItemCount(confHelper.getVoucherCodeLength())
        voucherCode.setCompletionListner(this)

        viewTicketsButton.setOnClickListener {
            startUseTicketsActivity()
        }

        initializeLiveDataObserver()
        voucherCode.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // The formatted prompt doubles as the code view's content description, and a focus event
        // is sent so screen readers start on the input.
        voucherCode.contentDescription = message.text
        voucherCode.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

        analyticsPlatformAdapter.voucherCodeScreenDisplayed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
