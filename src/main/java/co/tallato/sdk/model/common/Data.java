package co.tallato.sdk.model.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod;
import co.tallato.sdk.model.payment_methods.Card;
import co.tallato.sdk.model.payment_methods.DotPay;
import co.tallato.sdk.model.payment_methods.GooglePay;
import co.tallato.sdk.model.payment_methods.Ideal;
import co.tallato.sdk.model.payment_methods.Incomm;
import co.tallato.sdk.model.payment_methods.StoredWallets;
import co.tallato.sdk.model.payment_methods.Stripe;
import co.tallato.sdk.model.product_search.entity.EntityResult;
import co.tallato.sdk.post_body.AppliedFilter;
import co.tallato.sdk.post_body.PayNearMe;

/**
 * The data of an SDK call's answer: the products a store search found, or the user's payment
 * methods (a kind the user can't pay with is null).
 */
public class Data {

    @SerializedName("entity_results")
    public List<EntityResult> entityResults;

    /** The filters the search was made with. */
    @SerializedName("applied_filters")
    public List<AppliedFilter> appliedFilters;

    @SerializedName("cards")
    public List<Card> cards = new ArrayList<>();

    @SerializedName("paypal")
    public List<BraintreePaypalPaymentMethod> paypalList = new ArrayList<>();

    @SerializedName("ideal")
    public Ideal ideal;

    @SerializedName("googlepay")
    public GooglePay googlePay;

    @SerializedName("paynearme")
    public PayNearMe payNearMe;

    @SerializedName("dotpay")
    public DotPay dotPay;

    @SerializedName("incomm")
    public Incomm incomm;

    @SerializedName("stored_wallets")
    public StoredWallets storedWallets;

    @SerializedName("stripe")
    public Stripe stripe;
}
