package co.tallato.sdk.Helpers

import android.os.Parcelable

/**
 * A saved way to pay (card, wallet, PayPal account, ...); lists tell the kinds apart by class.
 */
interface PaymentMethod : Parcelable
