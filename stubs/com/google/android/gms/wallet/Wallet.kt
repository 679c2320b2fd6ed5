// Stand-in for Google Pay (play-services-wallet, old builder API; not served): only the members the
// app calls. There is no Google Pay on this host, so a payments client is never ready to pay, and
// the payment request builders only build.
package com.google.android.gms.wallet

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * getPaymentsClient ignores its context and options, so the environment given to
 * WalletOptions.Builder has no effect. Each builder drops its arguments and returns an empty
 * object, unlike Google Pay's builders, whose built requests carry the payment methods, price,
 * card networks and tokenization parameters set on them.
 */
object Wallet {

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions): PaymentsClient = PaymentsClient()

    class WalletOptions private constructor() {
        class Builder {
            fun setEnvironment(environment: Int) = this
            fun build() = WalletOptions()
        }
    }
}

class PaymentsClient internal constructor() {

    /** Never ready to pay. */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(false)
}

class IsReadyToPayRequest private constructor() {
    class Builder internal constructor() {
        fun addAllowedPaymentMethod(method: Int) = this
        fun build() = IsReadyToPayRequest()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PaymentDataRequest private constructor() {
    class Builder internal constructor() {
        fun setTransactionInfo(info: TransactionInfo) = this
        fun addAllowedPaymentMethod(method: Int) = this
        fun setCardRequirements(requirements: CardRequirements) = this
        fun setPaymentMethodTokenizationParameters(parameters: PaymentMethodTokenizationParameters) = this
        fun build() = PaymentDataRequest()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class TransactionInfo private constructor() {
    class Builder internal constructor() {
        fun setTotalPriceStatus(status: Int) = this
        fun setTotalPrice(price: String) = this
        fun setCurrencyCode(currency: String) = this
        fun build() = TransactionInfo()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class CardRequirements private constructor() {
    class Builder internal constructor() {
        fun addAllowedCardNetworks(networks: Collection<Int>) = this
        fun build() = CardRequirements()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PaymentMethodTokenizationParameters private constructor() {
    class Builder internal constructor() {
        fun setPaymentMethodTokenizationType(type: Int) = this
        fun addParameter(name: String, value: String) = this
        fun build() = PaymentMethodTokenizationParameters()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
