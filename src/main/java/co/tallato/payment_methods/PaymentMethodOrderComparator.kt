/*
 * Orders payment methods for display: methods flagged default come first, and the rest follow the
 * per-type order from the configuration helper. The configuration helper is injected from the
 * application component when the comparator is constructed, so that component must exist before
 * any instance is made. The type lookup goes by each method's runtime class simple name.
 */
package co.tallato.payment_methods

import co.tallato.CustomerMobileApp
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.AbstractPaymentMethod
import co.tallato.sdk.model.payment_methods.PaymentsOrderName

import java.util.Comparator

import javax.inject.Inject

/**
 * Sort payment methods
 */
class PaymentMethodOrderComparator(private val googlePayReady: Boolean) : Comparator<PaymentMethod> {
    /**
     * Set by the inject call in init.
     */
    @Inject
    lateinit var confHelper: ConfHelper

    init {
        CustomerMobileApp.component.inject(this)
    }

    private fun getOrderOf(paymentMethod: PaymentMethod?): Int {
        if (paymentMethod != null) {
            // Enum valueOf throws IllegalArgumentException when the class simple name matches no
            // PaymentsClassName constant, so every type passed in needs a matching constant.
            val className = PaymentsClassName.valueOf(paymentMethod.javaClass.simpleName)
            when(className) {
                PaymentsClassName.Card -> return confHelper.getOrderOf(PaymentsOrderName.card)
                PaymentsClassName.BraintreePaypalPaymentMethod -> return confHelper.getOrderOf(PaymentsOrderName.paypal)
                PaymentsClassName.GooglePay -> {
                    // When Google Pay is not ready, this branch returns nothing and control falls
                    // through to the fallback.
                    if (googlePayReady) {
                        return confHelper.getOrderOf(PaymentsOrderName.googlepay)
                    }
                }
                PaymentsClassName.DotPay -> return confHelper.getOrderOf(PaymentsOrderName.dotpay)
                PaymentsClassName.Ideal -> return confHelper.getOrderOf(PaymentsOrderName.ideal)
                PaymentsClassName.PayNearMe -> return confHelper.getOrderOf(PaymentsOrderName.paynearme)
                PaymentsClassName.Wallet -> return confHelper.getOrderOf(PaymentsOrderName.wallet)
                PaymentsClassName.Incomm -> return confHelper.getOrderOf(PaymentsOrderName.incomm)
                PaymentsClassName.Stripe -> return confHelper.getOrderOf(PaymentsOrderName.stripe)
                else -> {}
            }
        }

        // Null, enum constants without a branch, and Google Pay that is not ready all get 1000.
        return 1000
    }

    private fun isDefaultPaymentMethod(paymentMethod: PaymentMethod?): Boolean {
        // Only AbstractPaymentMethod subtypes carry the flag; anything else, including null,
        // counts as not default.
        return (paymentMethod as? AbstractPaymentMethod)?.default ?: false
    }

    override fun compare(paymentMethod1: PaymentMethod?, paymentMethod2: PaymentMethod?): Int {
        // Default flags are checked before order. A default method sorts ahead of a non-default
        // one; otherwise the lower order comes first.
        val isPaymentMethod1Default = isDefaultPaymentMethod(paymentMethod1)
        val isPaymentMethod2Default = isDefaultPaymentMethod(paymentMethod2)

        val paymentMethod1Order = getOrderOf(paymentMethod1)
        val paymentMethod2Order = getOrderOf(paymentMethod2)

        // Example: a default Wallet against a non-default Card gives -1 whatever their orders. Two
        // non-defaults with orders 2 and 5 give a negative result, so the order-2 method comes
        // first. Two defaults also fall through to the order comparison.
        return when {
            isPaymentMethod1Default && !isPaymentMethod2Default -> -1
            isPaymentMethod2Default && !isPaymentMethod1Default -> 1
            else -> paymentMethod1Order.compareTo(paymentMethod2Order)
        }
    }
}
