package co.tallato.sdk.model.product_search.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import co.tallato.sdk.model.subscriptions.InputFields;
import co.tallato.sdk.post_body.AppliedFilter;

/**
 * A product the store search found, as the store lists it and the cart keeps it (with the
 * quantity and the rider's choices). Amounts are in cents.
 */
public class EntityResult {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("name")
    private String name;

    @SerializedName("label_name")
    private String labelName;

    @SerializedName("sale_price")
    private int salePrice;

    /** Shown before the product is bought; null or empty when there is none. */
    @SerializedName("alert_message")
    private String alertMessage;

    /** Null when there is no limit. */
    @SerializedName("max_quantity_for_purchase")
    private Integer maxQuantityForPurchase;

    /** Whether the product can also be bought as a subscription that renews. */
    @SerializedName("subscription_enabled")
    private boolean subscriptionEnabled;

    /** A parking product asks for the car's licence plate. */
    @SerializedName("license_enabled")
    private boolean licenseEnabled;

    /** A parking product asks for the parking spot. */
    @SerializedName("spot_number_enabled")
    private boolean spotNumberEnabled;

    /** Whether the add-to-cart button's description names the product. */
    @SerializedName("animation_content_description_to_be_done")
    private boolean animationContentDescriptionToBeDone;

    @SerializedName("quantity")
    private int quantity;

    /** The rider's choice to buy it as a subscription; null until asked. */
    @SerializedName("create_subscription")
    private Boolean createSubscription;

    /** The store filters it was found with. */
    @SerializedName("applied_filters")
    private List<AppliedFilter> appliedFilters;

    /** What the rider typed in for a parking product. */
    @SerializedName("input_fields")
    private InputFields inputFields;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public Integer getMaxQuantityForPurchase() {
        return maxQuantityForPurchase;
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    public boolean isLicenseEnabled() {
        return licenseEnabled;
    }

    public boolean isSpotNumberEnabled() {
        return spotNumberEnabled;
    }

    /** Whether the rider must type something in (a parking product). */
    public boolean hasInputFields() {
        return licenseEnabled || spotNumberEnabled;
    }

    public boolean isAnimationContentDescriptionToBeDone() {
        return animationContentDescriptionToBeDone;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCreateSubscription(Boolean createSubscription) {
        this.createSubscription = createSubscription;
    }

    public void setAppliedFilters(List<AppliedFilter> appliedFilters) {
        this.appliedFilters = appliedFilters;
    }

    public InputFields getInputFields() {
        return inputFields;
    }

    public void setInputFields(InputFields inputFields) {
        this.inputFields = inputFields;
    }
}
