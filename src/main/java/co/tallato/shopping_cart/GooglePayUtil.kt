/*
 * Wraps a Google Pay PaymentsClient that makePaymentClient must create before the ready check can
 * run. The client is the only state and stays null until a non-null Context is passed in. The
 * ready check and the payment request allow the same two payment-method codes. The request also
 * adds card networks and gateway tokenization.
 */
package co.tallato.shopping_cart

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.CardRequirements
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.Wallet
import org.octa.tallato.BuildConfig

class GooglePayUtil {

    private var mPaymentsClient: PaymentsClient? = null

    /**
     * Rebuilt on each read and passed unchanged as the allowed networks in the card requirements
     * of the payment request.
     */
    private val allCardNetworks: List<Int>
        get() = listOf(5, 1, 4, 3, 2, 6)

    val googlePayReadyTask: Task<Boolean>
        get() {
            val request = IsReadyToPayRequest.newBuilder()
                    .addAllowedPaymentMethod(1)
                    .addAllowedPaymentMethod(2)
                    .build()
            // Requires makePaymentClient to have set the client first; a null from the safe call
            // cannot be cast to the non-null Task type and throws.
            return mPaymentsClient?.isReadyToPay(request) as Task<Boolean>
        }

    /**
     * Every argument is required: each is dereferenced with !!, so a null throws
     * NullPointerException before the request is built.
     */
    fun getPaymentDataRequest(totalPrice: String?, currencyCode: String?, supportedCardTypes: List<String>?,
                              gatewayMerchantId: String?, gateway: String?): PaymentDataRequest {
        val request = PaymentDataRequest.newBuilder()
                .setTransactionInfo(
                        TransactionInfo.newBuilder()
                                .setTotalPriceStatus(3)
                                .setTotalPrice(totalPrice!!)
                                .setCurrencyCode(currencyCode!!)
                                .build())
                .addAllowedPaymentMethod(1)
                .addAllowedPaymentMethod(2)
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(allCardNetworks)
                                .build()
                )
        // The gateway name and merchant id are sent as tokenization parameters under these two
        // keys.
        val params = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(1)
                .addParameter("gateway", gateway!!)
                .addParameter("gatewayMerchantId", gatewayMerchantId!!)
                .build()
        request.setPaymentMethodTokenizationParameters(params)
        return request.build()
    }


    val paymentClient: PaymentsClient?
        get() = if (mPaymentsClient != null) mPaymentsClient else null


    fun makePaymentClient(context: Context?) {
        // Production environment for release builds, test environment otherwise
        val environment = if (BuildConfig.BUILD_TYPE == "release") 1 else 3
        mPaymentsClient = if (context == null) null else Wallet.getPaymentsClient(context,
                Wallet.WalletOptions.Builder()
                        .setEnvironment(environment)
                        .build())
    }
}
