package co.tallato.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import co.tallato.sdk.Api.ApiUtility;
import co.tallato.sdk.model.common.Attribute;
import co.tallato.sdk.model.common.FilterAttributes;
import co.tallato.sdk.model.common.Issuer;
import co.tallato.sdk.model.common.ItineraryStop;
import co.tallato.sdk.model.common.OrderItem;
import co.tallato.sdk.model.subscriptions.InputFields;

/**
 * A pass (ticket) of the signed-in user. Status is USABLE, USING (activated) or EXPIRED; times
 * are server times. A pass read with fromJson (the passes cache, the passes lists) has its
 * expiration and filter attributes set; one a call's own JSON reading made sets them with
 * setExpirationDate and setFilterAttributesObj. It travels in a Parcel as its JSON.
 */
public class Pass implements Parcelable {
    private static final Gson GSON = new Gson();

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("label_name")
    private String labelName;
    /** The label by language code ("en", "fr"). */
    @SerializedName("label_names")
    private Map<String, String> labelNames;
    @SerializedName("product_uuid")
    private String productUuid;
    @SerializedName("product_label_name")
    private String productLabelName;
    @SerializedName("serial")
    private String serial;
    @SerializedName("status")
    private String status;
    @SerializedName("first_use_date")
    private String firstUseDate;
    @SerializedName("expiration_date")
    private String expirationDate;
    /** Seconds a pass stays valid after its first use; 0 when only its expiration date ends it. */
    @SerializedName("active_duration")
    private long activeDuration;
    /** 0 means unlimited uses. */
    @SerializedName("allowed_uses")
    private int allowedUses;
    @SerializedName("remaining_uses")
    private int remainingUses;
    /** The products of which a pass in use must be activated together with this one. */
    @SerializedName("product_enablers")
    private List<String> productEnablers;
    /** The device the pass is kept on; empty when it is kept on the server. */
    @SerializedName("locked_to_device")
    private String lockedToDevice;
    /** Why the pass can't be used here (1 kept on another device, 6 account photo required); 0 when it can. */
    @SerializedName("locked_reason")
    private int lockedReason;
    @SerializedName("product_repurchase_enabled")
    private boolean productRepurchaseEnabled;
    @SerializedName("send_ticket_to_user_enabled")
    private boolean sendTicketToUserEnabled;
    @SerializedName("issuer")
    private Issuer issuer;
    @SerializedName("order_item")
    private OrderItem orderItem;
    @SerializedName("rider_types")
    private List<RiderType> riderTypes;
    @SerializedName("input_fields")
    private InputFields inputFields;
    @SerializedName("filter_attributes")
    private JsonObject filterAttributesJson;
    @SerializedName("attributes")
    private List<Attribute> attributes;

    private transient Calendar expiration;
    private transient FilterAttributes filterAttributes;
    private transient boolean nextPageAvailable;
    private transient boolean selected;
    private transient StringBuilder accessibilityText = new StringBuilder();

    public Pass() {
    }

    /** A pass from its JSON, with its expiration and filter attributes set. */
    public static Pass fromJson(String json) {
        Pass pass = GSON.fromJson(json, Pass.class);
        pass.setExpirationDate(ApiUtility.getCalendarFromS(pass.expirationDate));
        pass.setFilterAttributesObj();
        return pass;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String getUuid() {
        return uuid;
    }

    public String getLabelName() {
        return labelName;
    }

    /** The label in the language given, else the default label. */
    public String getLabelName(String language) {
        String label = labelNames == null ? null : labelNames.get(language);
        return label != null ? label : labelName;
    }

    /** A pass with no French label takes its product's label for French. */
    public void setFrenchParentLabelName() {
        if (labelNames == null) {
            labelNames = new HashMap<>();
        }
        if (!labelNames.containsKey("fr") && productLabelName != null) {
            labelNames.put("fr", productLabelName);
        }
    }

    public String getProductUuid() {
        return productUuid;
    }

    public String getProductLabelName() {
        return productLabelName;
    }

    public String getSerial() {
        return serial;
    }

    public String getStatus() {
        return status;
    }

    public Calendar getFirstUseDate() {
        return ApiUtility.getCalendarFromS(firstUseDate);
    }

    /** The end of the pass's validity as its expiration date gives it (see PassesActivationCalculator). */
    public Calendar getExpiration() {
        return expiration;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /** Sets what getExpiration gives, e.g. the expiration date read as a Calendar. */
    public void setExpirationDate(Calendar expiration) {
        this.expiration = expiration;
    }

    public long getActiveDuration() {
        return activeDuration;
    }

    public int getAllowedUses() {
        return allowedUses;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    public List<String> getProductEnablers() {
        return productEnablers == null ? new ArrayList<>() : productEnablers;
    }

    public String getLockedToDevice() {
        return lockedToDevice == null ? "" : lockedToDevice;
    }

    public int getLockedReason() {
        return lockedReason;
    }

    public boolean isUnavailable() {
        return lockedReason != 0;
    }

    public boolean isProductRepurchaseEnabled() {
        return productRepurchaseEnabled;
    }

    public boolean isSendTicketToUserEnabled() {
        return sendTicketToUserEnabled;
    }

    /** Set on the passes of a list page that has a next page. */
    public boolean isNextPageAvailable() {
        return nextPageAvailable;
    }

    public void setNextPageAvailable(boolean nextPageAvailable) {
        this.nextPageAvailable = nextPageAvailable;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Issuer getIssuer() {
        return issuer;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public List<RiderType> getRiderTypes() {
        return riderTypes;
    }

    public InputFields getInputFields() {
        return inputFields;
    }

    public FilterAttributes getFilterAttributes() {
        return filterAttributes;
    }

    /** Sets getFilterAttributes from the filter attributes of the pass's JSON. */
    public void setFilterAttributesObj() {
        filterAttributes = filterAttributesJson == null ? null : GSON.fromJson(filterAttributesJson, FilterAttributes.class);
    }

    /** The name of the itinerary's "origin" or "destination" in the device's language. */
    public String getFilterAttribute(String name, boolean longName) {
        ItineraryStop stop = itineraryStop(name);
        Map<String, String> names = stop == null ? null : longName ? stop.getLongName() : stop.getShortName();
        return names == null ? null : names.get(Locale.getDefault().getLanguage());
    }

    /** The filter value uuid of the itinerary's "origin" or "destination". */
    public String getFilterUUID(String name) {
        ItineraryStop stop = itineraryStop(name);
        return stop == null ? null : stop.getUuid();
    }

    /** The "origin" or "destination" name from the attributes (origin_name, origin_long_name). */
    public String getGsonAttributes(String name, boolean longName) {
        return getAttribute(name + (longName ? "_long_name" : "_name"));
    }

    public String getAttribute(String key) {
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                if (key.equals(attribute.getKey())) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /** What the pass's rows announce, filled as they are bound. */
    public StringBuilder getAccessibilityText() {
        return accessibilityText;
    }

    private ItineraryStop itineraryStop(String name) {
        if (filterAttributes == null || filterAttributes.getItinerary() == null) {
            return null;
        }
        switch (name) {
            case "origin":
                return filterAttributes.getItinerary().getOrigin();
            case "destination":
                return filterAttributes.getItinerary().getDestination();
            default:
                return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
    }

    public static final Creator<Pass> CREATOR = new Creator<Pass>() {
        @Override
        public Pass createFromParcel(Parcel source) {
            return fromJson(source.readString());
        }

        @Override
        public Pass[] newArray(int size) {
            return new Pass[size];
        }
    };
}
