// Stand-in for the app's backend server, used by tests and the start command: its in-memory state.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * All the stand-in backend knows, in memory: users and their sessions, fare media, payment
 * methods, store filters, products and InComm data. The routes of {@link BackendServer} call
 * the package methods; tests call the public ones (the hooks) to set up data and to read what a
 * real server would have sent by mail or SMS. Every method is synchronized, and the server runs
 * each request under this object's lock.
 */
public final class BackendState {

    /** Writes the models under their snake_case names (lastFour as last_four). */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A failed call: its HTTP status and the code and message of the envelope's error. */
    public static final class ApiError extends RuntimeException {
        public final int status;
        public final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError badRequest(String message) { return new ApiError(400, 400, message); }

    static ApiError notFound(String message) { return new ApiError(404, 404, message); }

    static ApiError unauthorized(String message) { return new ApiError(401, 401, message); }

    // ---- models, written with GSON; transient fields stay on the server ----

    public static final class User {
        public String uuid = newId();
        public String firstName, lastName, fullName, email, username, mobile, companyName;
        public List<Address> addresses;
        public Boolean isEmailVerified = false;
        public Integer mfaEnrollmentStatus = 0;
        transient byte[] salt, passwordHash;
        transient String pin;
        transient JsonObject elertsToken;
        transient final JsonObject mfaConfig = new JsonObject();
        transient final List<FareMedium> fareMedia = new ArrayList<>();
        transient final List<Card> cards = new ArrayList<>();
        transient final List<PayPalAccount> payPalAccounts = new ArrayList<>();
        transient final List<Wallet> wallets = new ArrayList<>();
        transient final Map<String, JsonObject> autoloads = new HashMap<>();
        /** Autoload: the fare media's autoloads by fare_medium_id. */
        transient final Map<String, JsonObject> fareMediumAutoloads = new HashMap<>();
        transient final Map<String, IncommOrder> incommOrders = new HashMap<>();
        transient final List<Notification> notifications = new ArrayList<>();
        transient UserPhoto photo;
        transient final List<Pass> passes = new ArrayList<>();
        /** The user's orders by uuid, each with the name of what it bought. */
        transient final Map<String, String> orders = new HashMap<>();
        transient final List<SecurityQuestion> securityQuestions = new ArrayList<>();

        User() { mfaConfig.addProperty("otp_length", 6); }
    }

    public static final class Address {
        public String type, name, line1, line2, postalCode, city, state, country;
    }

    /** A transit card; amounts in cents. stored_value and transferable_balance follow the two balances. */
    public static final class FareMedium {
        public String fareMediumId = String.valueOf(100000000 + RANDOM.nextInt(900000000));
        public String uuid = newId();
        public String nickname, printedCardNumber = digits(16);
        /** 1 active, 2 blocked. */
        public int state = 1;
        public int storedValue, preTaxBalance, postTaxBalance, transferableBalance, remainingTransferCount;
        public boolean virtual;
        /** Transfers: the osi of the device a virtual card is on (null: not bound to a device). */
        public transient String device;
        public transient String transferTime;
        public transient final List<Fare> fares = new ArrayList<>();
        public transient ActiveFare activeFare;
        public transient final List<FareCap> fareCaps = new ArrayList<>();

        /** Cards: what the card's barcode carries (the app seals it for its QR code and NFC), its rider category and history. */
        public String barcodePayload;
        public FareCategory fareCategory;
        public transient final List<CardTransaction> transactions = new ArrayList<>();

        void refresh() {
            storedValue = preTaxBalance + postTaxBalance;
            transferableBalance = storedValue;
            barcodePayload = "fare_medium:" + fareMediumId;
        }
    }

    /**
     * A pass or product on a fare medium; uuid names it in pass transfers and activations.
     * deeplinkUrl is where an activated pass is used, status USABLE or EXPIRED.
     */
    public static final class Fare {
        public String uuid = newId();
        public String type, passName;
        public Integer amount;
        public String deeplinkUrl, status = "USABLE";
    }

    public static final class ActiveFare {
        public String type, activationTime, passName;
        public Integer amount;
    }

    /**
     * A fare cap of a fare medium: once paidCents of the period reach capCents, the rider rides
     * free until periodEnd. The service levels map each name to whether the cap applies to it.
     */
    public static final class FareCap {
        public String name;
        public int capCents, paidCents;
        public Date periodEnd;
        public final Map<String, Boolean> countingServiceLevels = new LinkedHashMap<>();
        public final Map<String, Boolean> freeRideServiceLevels = new LinkedHashMap<>();
    }

    /** What cards, PayPal accounts and wallets share: exactly one of a user's is the default. */
    abstract static class PaymentMethod {
        @SerializedName("default")
        public boolean isDefault;

        abstract String id();
    }

    public static final class Card extends PaymentMethod {
        public String uuid = newId();
        public String nickname, lastFour, typeName, expirationDate;

        String id() { return uuid; }
    }

    public static final class PayPalAccount extends PaymentMethod {
        public String token = newId();
        public String email;

        String id() { return token; }
    }

    public static final class Wallet extends PaymentMethod {
        public String uuid = newId();
        public String nickname, walletType = "stored_value";
        public int availableAmount, postTaxBalance, preTaxBalance;
        public Boolean isLoadingMoneyAllowed = true;

        String id() { return uuid; }
    }

    /** An InComm order to pay in cash at a retailer. */
    public static final class IncommOrder {
        public transient String uuid = newId();
        public String accountNumber = digits(19);
        public String orgName, iconUrl;
    }

    /** A retailer location where InComm orders can be paid. */
    public static final class Retailer {
        public final String name, iconUrl, formattedAddress;
        public final double latitude, longitude;

        Retailer(String name, String iconUrl, String formattedAddress, double latitude, double longitude) {
            this.name = name;
            this.iconUrl = iconUrl;
            this.formattedAddress = formattedAddress;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A store filter. It shows in a search when requiresValueUuid is null or that value was
     * chosen, when childOrganizationUuid is null or asked for, and (signedInOnly) only to
     * signed-in users.
     */
    public static final class StoreFilter {
        public String uuid = newId();
        public String name, displayName, type, filterType = "list", placeholderText;
        public List<FilterValue> values = new ArrayList<>();
        public transient String requiresValueUuid, childOrganizationUuid;
        public transient boolean signedInOnly;
    }

    public static final class FilterValue {
        public String uuid = newId();
        public String value, imageUrl, shortDescription, width, accessibilityText;
        /** Set in each answer: whether choosing this value opens another filter. */
        public boolean hasNext;
    }

    /**
     * What passes are made from, as the store sells it. Its passes are valid for validSeconds
     * from issue and, once used, for activeDuration seconds (0: until then); allowedUses 0 means
     * unlimited uses. The returned product can be changed further.
     */
    public static final class PassProduct {
        public String uuid = newId();
        public String labelName, organizationUuid = newId();
        public int allowedUses;
        public long activeDuration, validSeconds = 30L * 24 * 3600;
        public boolean sendTicketToUserEnabled = true;
        /** Its passes wait to be put on a fare medium (the unattached passes). */
        public boolean forFareMedia;
        /** The rider types its passes are for, as {name, id}: a fare category's name and fare_media_id. */
        public transient List<Map<String, String>> riderTypes;
        /** The store's price in cents; null: the store does not sell it. */
        public Integer salePrice;
        /** Where the store lists it: a lower list_priority comes first. */
        public int listPriority;
        /** The store filter values (uuids) it is found under. */
        public transient final Set<String> storeFilterValues = new HashSet<>();
        /** The search keys it is found by, as gtfs_fare_id to a fare's id. */
        public transient final Map<String, String> searchKeys = new HashMap<>();
        /** The store filter values its passes go from and to (their itinerary), if any. */
        public transient FilterValue origin, destination;
    }

    /**
     * A pass of a user: status USABLE, USING (activated) or EXPIRED. lockedToDevice is the osi of
     * the device it is kept on, empty when it is kept on the server.
     */
    public static final class Pass {
        public String uuid = newId();
        public String labelName, productUuid, productLabelName, serial = digits(12), status = "USABLE";
        public String firstUseDate, expirationDate;
        public long activeDuration;
        public int allowedUses, remainingUses;
        public String lockedToDevice = "";
        public boolean productRepurchaseEnabled = true, sendTicketToUserEnabled;
        public Map<String, String> issuer;
        /** The order it was bought with (order_uuid, order_time_purchased, price); null on a pass that was not bought. */
        public Map<String, String> orderItem;
        public Map<String, Object> filterAttributes;
        transient long firstUseMillis, expiresMillis;
        transient boolean forFareMedia;
        /** The rider types it is for (its product's). */
        public List<Map<String, String>> riderTypes;

        /** Ends a pass whose validity is over: past its expiration, or its active duration after first use. */
        void refresh(long now) {
            boolean usedUp = firstUseMillis != 0 && activeDuration > 0 && now >= firstUseMillis + activeDuration * 1000;
            if (now >= expiresMillis || usedUp) status = "EXPIRED";
        }
    }

    /** A message from the organization to one user; times are server times. */
    public static final class Notification {
        public String id = newId();
        public String type, title, teaser, link, body, senderUuid, recipientUuid, timeCreated, timeModified, startDate, endDate;
        public boolean showInTiles;
    }

    /** A user's account photo (Base64 JPEG) and its review: PENDING until reviewed, then ACCEPTED or REJECTED. */
    public static final class UserPhoto {
        public String uuid = newId();
        public String data, timeCreated, status, timeReviewed;
    }

    /** A security question of the organization, or one a user chose with its answer (which is not sent back). */
    public static final class SecurityQuestion {
        public int id;
        public String question;
        public transient String answer;
    }

    /** A mail the server would have sent: to whom, what kind ("verification", "password_reset", "receipt") and its text. */
    public static final class Mail {
        public final String to, kind, text;

        Mail(String to, String kind, String text) {
            this.to = to;
            this.kind = kind;
            this.text = text;
        }
    }

    private static final class Verification {
        final User user;
        final boolean signIn;
        String code;

        Verification(User user, boolean signIn) {
            this.user = user;
            this.signIn = signIn;
        }
    }

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** Transfers: the osi of the device each session signed in from. */
    private final Map<String, String> sessionDevices = new HashMap<>();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final List<Mail> sentMails = new ArrayList<>();
    private final Set<String> voucherCodes = new HashSet<>();
    private final List<Retailer> retailers = new ArrayList<>();
    private final List<StoreFilter> storeFilters = new ArrayList<>();
    private final Map<String, List<String>> acceptedPayments = new HashMap<>();
    private final PaymentGateway paymentGateway = new PaymentGateway();
    private final Map<String, PassProduct> passProducts = new LinkedHashMap<>();
    private boolean requiresEmailVerification;
    private int maxCardLimit = 30000;
    // autoload: the amounts and thresholds offered, in cents
    private final List<Integer> autoloadValues = new ArrayList<>(List.of(1000, 2000, 5000));
    private final List<Integer> autoloadThresholdValues = new ArrayList<>(List.of(500, 1000));
    private String velociaUrl = "https://rewards.invalid/sso";

    // ---- test hooks ----

    public synchronized List<Mail> sentMails() { return new ArrayList<>(sentMails); }

    /** The code of the last SMS sent to the user with this email, as it would reach the phone; null if none. */
    public synchronized String lastSmsCode(String email) { return lastSmsCodes.get(key(email)); }

    public synchronized User user(String email) { return usersByEmail.get(key(email)); }

    public synchronized void markEmailVerified(String email) { existing(email).isEmailVerified = true; }

    /** Whether this token still opens a session (the app's logout ends it). */
    public synchronized boolean hasSession(String token) { return sessions.containsKey(token); }

    /** Whether the organization asks users to verify their email before signing in (users/me tells the app). */
    public synchronized void setRequiresEmailVerification(boolean requires) { requiresEmailVerification = requires; }

    // ---- test hooks: biometric sign-in ----

    /** Hook: how many sessions of the user with this email are open (each sign-in opens one, a logout ends it). */
    public synchronized long openSessions(String email) {
        User u = existing(email);
        return sessions.values().stream().filter(s -> s == u).count();
    }

    public synchronized FareMedium issueFareMedium(String email, String nickname, int storedValueCents, boolean virtual) {
        FareMedium fm = new FareMedium();
        fm.nickname = nickname;
        fm.postTaxBalance = storedValueCents;
        fm.virtual = virtual;
        fm.remainingTransferCount = virtual ? 3 : 0;
        fm.refresh();
        existing(email).fareMedia.add(fm);
        return fm;
    }

    /** Puts a pass on a fare medium; returns it (its uuid is what transfer and activation take). */
    public synchronized Fare addFare(String fareMediumUuid, String type, String passName, int amount) {
        Fare fare = new Fare();
        fare.type = type;
        fare.passName = passName;
        fare.amount = amount;
        for (User u : usersByEmail.values()) {
            for (FareMedium fm : u.fareMedia) {
                if (fm.uuid.equals(fareMediumUuid)) {
                    fm.fares.add(fare);
                    return fare;
                }
            }
        }
        throw new IllegalArgumentException("no fare medium " + fareMediumUuid);
    }

    /** Puts a fare cap on a fare medium; returns it. */
    public synchronized FareCap addFareCap(String fareMediumUuid, String name, int capCents, int paidCents, Date periodEnd,
                                           Map<String, Boolean> countingServiceLevels, Map<String, Boolean> freeRideServiceLevels) {
        FareCap cap = new FareCap();
        cap.name = name;
        cap.capCents = capCents;
        cap.paidCents = paidCents;
        cap.periodEnd = periodEnd;
        cap.countingServiceLevels.putAll(countingServiceLevels);
        cap.freeRideServiceLevels.putAll(freeRideServiceLevels);
        for (User u : usersByEmail.values()) {
            for (FareMedium fm : u.fareMedia) {
                if (fm.uuid.equals(fareMediumUuid)) {
                    fm.fareCaps.add(cap);
                    return cap;
                }
            }
        }
        throw new IllegalArgumentException("no fare medium " + fareMediumUuid);
    }

    public synchronized void addVoucherCode(String code) { voucherCodes.add(code); }

    public synchronized Retailer addRetailer(String name, String iconUrl, String formattedAddress, double latitude, double longitude) {
        Retailer retailer = new Retailer(name, iconUrl, formattedAddress, latitude, longitude);
        retailers.add(retailer);
        return retailer;
    }

    public synchronized IncommOrder addIncommOrder(String email, String orgName, String iconUrl) {
        IncommOrder order = new IncommOrder();
        order.orgName = orgName;
        order.iconUrl = iconUrl;
        existing(email).incommOrders.put(order.uuid, order);
        return order;
    }

    /** Adds a filter with these values (in order); the returned filter and its values can be changed further. */
    public synchronized StoreFilter addStoreFilter(String name, String displayName, String requiresValueUuid, String... values) {
        StoreFilter filter = new StoreFilter();
        filter.name = name;
        filter.displayName = displayName;
        filter.requiresValueUuid = requiresValueUuid;
        for (String text : values) {
            FilterValue value = new FilterValue();
            value.value = text;
            filter.values.add(value);
        }
        storeFilters.add(filter);
        return filter;
    }

    /** The payment names an organization accepts; a null organization sets the answer when none is asked for. */
    public synchronized void setAcceptedPayments(String organizationUuid, String... names) {
        acceptedPayments.put(organizationUuid, Arrays.asList(names));
    }

    /** The most a card or wallet may hold, in cents. */
    public synchronized void setMaxCardLimit(int cents) { maxCardLimit = cents; }

    // ---- wallets, autoload: test hooks ----

    /** The autoload of the user's fare medium or wallet (by fare_medium_id or wallet uuid); null when none. */
    public synchronized JsonObject autoload(String email, String fareMediumIdOrWalletUuid) {
        User u = existing(email);
        JsonObject autoload = u.autoloads.get(fareMediumIdOrWalletUuid);
        return autoload != null ? autoload : u.fareMediumAutoloads.get(fareMediumIdOrWalletUuid);
    }

    public synchronized List<Wallet> wallets(String email) { return new ArrayList<>(existing(email).wallets); }

    public synchronized Wallet addWallet(String email, String nickname, int availableAmount) {
        Wallet wallet = new Wallet();
        wallet.nickname = nickname;
        wallet.availableAmount = wallet.postTaxBalance = availableAmount;
        User u = existing(email);
        u.wallets.add(wallet);
        added(u, wallet);
        return wallet;
    }

    public synchronized Card addCard(String email, String typeName, String lastFour) {
        Card card = new Card();
        card.typeName = typeName;
        card.lastFour = lastFour;
        card.expirationDate = "12/2030";
        User u = existing(email);
        u.cards.add(card);
        added(u, card);
        return card;
    }

    public synchronized void setVelociaUrl(String url) { velociaUrl = url; }

    public PaymentGateway paymentGateway() { return paymentGateway; }

    /** Sends the user with this email a notification from the organization; returns it. */
    public synchronized Notification postNotification(String email, String title, String teaser, String body, String link) {
        User u = existing(email);
        Notification n = new Notification();
        n.type = "message";
        n.title = title;
        n.teaser = teaser;
        n.body = body;
        n.link = link;
        n.recipientUuid = u.uuid;
        n.timeCreated = n.timeModified = n.startDate = serverTime(new Date());
        u.notifications.add(n);
        return n;
    }

    /** A product passes are made from (see PassProduct); returns it. */
    public synchronized PassProduct addPassProduct(String labelName, int allowedUses, long activeDuration) {
        PassProduct product = new PassProduct();
        product.labelName = labelName;
        product.allowedUses = allowedUses;
        product.activeDuration = activeDuration;
        passProducts.put(product.uuid, product);
        return product;
    }

    /** Gives the user with this email a pass of the product, as buying it would; returns it. */
    public synchronized Pass issuePass(String email, String productUuid) {
        PassProduct product = passProduct(productUuid);
        Pass pass = newPass(product);
        User u = existing(email);
        String order = newId();
        u.orders.put(order, pass.labelName);
        pass.orderItem = new LinkedHashMap<>(Map.of("order_uuid", order, "order_time_purchased", serverTime(new Date())));
        if (product.salePrice != null) pass.orderItem.put("price", String.valueOf(product.salePrice));
        u.passes.add(pass);
        return pass;
    }

    /** The passes of the user with this email, as the server has them now. */
    public synchronized List<Pass> passes(String email) {
        User u = existing(email);
        u.passes.forEach(p -> p.refresh(System.currentTimeMillis()));
        return new ArrayList<>(u.passes);
    }

    /** Reviews the photo the user with this email uploaded, as the organization's staff would. */
    public synchronized UserPhoto reviewUserPhoto(String email, boolean accepted) {
        UserPhoto photo = existing(email).photo;
        if (photo == null) throw new IllegalArgumentException("no photo from " + email);
        photo.status = accepted ? "ACCEPTED" : "REJECTED";
        photo.timeReviewed = serverTime(new Date());
        return photo;
    }

    // ---- accounts ----

    synchronized User userForToken(String token) {
        User u = token == null ? null : sessions.get(token);
        if (u == null) throw unauthorized("missing or unknown token");
        return u;
    }

    synchronized Object register(JsonObject b) {
        checkCaptcha(b);
        String email = str(b, "email"), password = str(b, "password");
        if (email == null || !email.contains("@")) throw badRequest("a valid email is required");
        if (password == null || password.isEmpty()) throw badRequest("a password is required");
        if (usersByEmail.containsKey(key(email))) throw new ApiError(409, 102, "email already registered");
        User u = new User();
        u.email = email;
        setPassword(u, password);
        applyProfile(u, b);
        if (b.has("security_questions") && b.get("security_questions").isJsonArray()) {
            u.securityQuestions.addAll(chosenSecurityQuestions(b.getAsJsonArray("security_questions")));
        }
        usersByEmail.put(key(email), u);
        sentMails.add(new Mail(email, "verification", "Confirm your email address " + email));
        return map("user", u);
    }

    synchronized Object signIn(JsonObject b) {
        String type = str(b, "login_type");
        checkCaptcha(b);
        User u;
        if (type != null && !type.equalsIgnoreCase("email")) {
            u = providerUser(type, b);
        } else {
            String email = str(b, "email"), password = str(b, "password");
            u = email == null ? null : usersByEmail.get(key(email));
            if (u == null || password == null || !Arrays.equals(u.passwordHash, hash(password, u.salt))) {
                throw unauthorized("wrong email or password");
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("mfa_enrollment_status", u.mfaEnrollmentStatus);
        out.add("user", GSON.toJsonTree(u));
        if (u.mfaEnrollmentStatus == 1) {
            JsonObject config = new JsonObject();
            config.addProperty("verification_key", startVerification(u, true));
            out.add("mfa_config", config);
        } else {
            String token = newSession(u);
            sessionDevices.put(token, str(b, "osi"));
            out.addProperty("oauth_token", token);
        }
        return out;
    }

    synchronized Object signOut(String token) {
        sessions.remove(token);
        return success();
    }

    synchronized Object profile(User u) {
        return map("user", u, "organization_details", map("requires_email_verification", requiresEmailVerification),
                "mfa_enrollment_status", u.mfaEnrollmentStatus);
    }

    synchronized Object updateUser(User u, JsonObject b) {
        String email = str(b, "email");
        if (email != null && !key(email).equals(key(u.email))) {
            if (!email.contains("@")) throw badRequest("a valid email is required");
            if (usersByEmail.containsKey(key(email))) throw new ApiError(409, 102, "email already registered");
            usersByEmail.remove(key(u.email));
            usersByEmail.put(key(email), u);
            u.email = email;
            u.isEmailVerified = false;
            sentMails.add(new Mail(email, "verification", "Confirm your email address " + email));
        }
        applyProfile(u, b);
        return success();
    }

    synchronized Object changePassword(User u, JsonObject b) {
        String old = first(b, "old_password", "current_password", "password"), fresh = str(b, "new_password");
        if (old == null || fresh == null || fresh.isEmpty()) throw badRequest("old_password and new_password are required");
        if (!Arrays.equals(u.passwordHash, hash(old, u.salt))) throw badRequest("the current password is wrong");
        setPassword(u, fresh);
        return success();
    }

    synchronized Object changePin(User u, JsonObject b) {
        String pin = str(b, "new_pin"), confirm = str(b, "confirm_new_pin");
        if (pin == null || !pin.matches("\\d{4,8}")) throw badRequest("new_pin must be 4 to 8 digits");
        if (confirm != null && !confirm.equals(pin)) throw new ApiError(400, 70011, "the PINs do not match");
        u.pin = pin;
        return success();
    }

    synchronized Object resetPassword(JsonObject b) {
        String email = str(b, "email");
        if (email == null) throw badRequest("email is required");
        User u = usersByEmail.get(key(email));
        if (u == null) throw notFound("no account for " + email);
        sentMails.add(new Mail(u.email, "password_reset", "Reset your password with code " + digits(8)));
        return success();
    }

    synchronized Object resendVerificationEmail(User u) {
        sentMails.add(new Mail(u.email, "verification", "Confirm your email address " + u.email));
        return success();
    }

    synchronized Object deleteAccount(User u, JsonObject b) {
        String card = str(b, "credit_card_uuid");
        if (card != null && !card.isEmpty() && find(u.cards, card) == null) throw notFound("no payment card " + card);
        if (card != null && !card.isEmpty()) refundCards.put(key(u.email), find(u.cards, card).lastFour);
        usersByEmail.remove(key(u.email));
        sessions.values().removeIf(s -> s == u);
        verifications.values().removeIf(v -> v.user == u);
        return success();
    }

    // ---- account screens: the PIN set, and the organizations that share this server's accounts ----

    /** The PIN last set by the user with this email; null if none. */
    public synchronized String pin(String email) { return existing(email).pin; }

    private final List<String> organizations = new ArrayList<>();

    public synchronized void addOrganization(String name) { organizations.add(name); }

    synchronized Object organizations() {
        List<Object> list = new ArrayList<>();
        for (String name : organizations) list.add(map("name", name));
        return map("organizations", list);
    }

    synchronized Object mfaConfig(User u) { return map("config", u.mfaConfig); }

    /** Takes a {"key": .., "value": ..} pair, or else merges every field of the body into the config. */
    synchronized Object updateMfaConfig(User u, JsonObject b) {
        if (b.has("key") && b.has("value")) {
            u.mfaConfig.add(b.get("key").getAsString(), b.get("value"));
        } else {
            for (Map.Entry<String, JsonElement> e : b.entrySet()) u.mfaConfig.add(e.getKey(), e.getValue());
        }
        return success();
    }

    synchronized Object setupMfa(User u, JsonObject b) {
        String mobile = str(b, "mobile_number");
        if (mobile != null && !mobile.isEmpty()) u.mobile = mobile;
        if (u.mobile == null || u.mobile.isEmpty()) throw badRequest("a mobile_number is required");
        return map("verification_key", startVerification(u, false));
    }

    synchronized Object resendCode(JsonObject b) {
        Verification v = verification(b);
        sendCode(v);
        return success();
    }

    /** Checks the code of a setup; enable_mfa then sets the enrollment on or off. */
    synchronized Object validatePin(JsonObject b) {
        Verification v = checkCode(b);
        if (v.signIn) throw badRequest("this verification_key belongs to a sign-in");
        v.user.mfaEnrollmentStatus = b.has("enable_mfa") && b.get("enable_mfa").getAsBoolean() ? 1 : 0;
        return success();
    }

    synchronized Object signInMfa(JsonObject b) {
        Verification v = checkCode(b);
        if (!v.signIn) throw badRequest("this verification_key does not belong to a sign-in");
        return map("oauth_token", newSession(v.user), "user", v.user);
    }

    synchronized Object updateElertsToken(User u, JsonObject b) {
        u.elertsToken = b;
        return success();
    }

    /** Hook: the body of the user's last Elerts token update, as sent. */
    public synchronized JsonObject elertsToken(String email) { return existing(email).elertsToken; }

    synchronized Object velociaLogin(User u, JsonObject b) {
        JsonObject location = b.has("location") && b.get("location").isJsonObject() ? b.getAsJsonObject("location") : null;
        if (location == null || !location.has("lat") || !location.has("lng")) throw badRequest("location with lat and lng is required");
        return map("redirect_url", velociaUrl + "?user=" + u.uuid
                + "&lat=" + location.get("lat").getAsDouble() + "&lng=" + location.get("lng").getAsDouble());
    }

    synchronized Object redeemVoucher(User u, JsonObject b) {
        String code = str(b, "voucher_code");
        if (code == null || !voucherCodes.remove(code)) throw badRequest("unknown voucher code");
        return success();
    }

    synchronized Object userSecurityQuestions(User u) {
        return map("security_question_info_list", u.securityQuestions);
    }

    // ---- security questions: the organization's, and a user's chosen ones with their answers ----

    private final List<SecurityQuestion> securityQuestionCatalogue = new ArrayList<>();
    private int securityQuestionDisplayLimit = 3;

    /** Adds a question users can choose; returns it. */
    public synchronized SecurityQuestion addSecurityQuestion(String question) {
        SecurityQuestion q = new SecurityQuestion();
        q.id = securityQuestionCatalogue.size() + 1;
        q.question = question;
        securityQuestionCatalogue.add(q);
        return q;
    }

    /** How many questions a user answers. */
    public synchronized void setSecurityQuestionDisplayLimit(int limit) { securityQuestionDisplayLimit = limit; }

    /** The questions the user with this email chose, with their answers. */
    public synchronized List<SecurityQuestion> securityQuestions(String email) {
        return new ArrayList<>(existing(email).securityQuestions);
    }

    synchronized Object allSecurityQuestions() {
        return map("security_question_display_limit", securityQuestionDisplayLimit,
                "security_question_info_list", securityQuestionCatalogue);
    }

    /** Replaces the user's questions and answers with those sent. */
    synchronized Object updateSecurityQuestions(User u, JsonObject b) {
        if (!b.has("security_questions") || !b.get("security_questions").isJsonArray()) throw badRequest("security_questions are required");
        List<SecurityQuestion> chosen = chosenSecurityQuestions(b.getAsJsonArray("security_questions"));
        u.securityQuestions.clear();
        u.securityQuestions.addAll(chosen);
        return userSecurityQuestions(u);
    }

    private static List<SecurityQuestion> chosenSecurityQuestions(JsonArray sent) {
        List<SecurityQuestion> chosen = new ArrayList<>();
        for (JsonElement e : sent) {
            SecurityQuestion q = GSON.fromJson(e, SecurityQuestion.class);
            q.answer = str(e.getAsJsonObject(), "answer");
            chosen.add(q);
        }
        return chosen;
    }

    // ---- sign-in providers and captcha ----

    /** The tokens the sign-in providers issued ("login_type token") and the email of each one's account. */
    private final Map<String, String> providerTokens = new HashMap<>();
    /** The captcha details of the requests that carried them. */
    private final List<JsonObject> captchas = new ArrayList<>();

    /** Hook: the sign-in provider of loginType (google, facebook, apple) issued this token for this email's account. */
    public synchronized void providerToken(String loginType, String token, String email) {
        providerTokens.put(loginType + " " + token, email);
    }

    /** Hook: the captcha details of the requests so far, as sent. */
    public synchronized List<JsonObject> captchas() { return new ArrayList<>(captchas); }

    /**
     * The account of a provider's access_token, as the provider tells a server that asks it; the
     * first sign-in makes the account, with the name sent (the provider has checked the email).
     */
    private User providerUser(String type, JsonObject b) {
        String email = providerTokens.get(type + " " + str(b, "access_token"));
        if (email == null) throw unauthorized("the " + type + " token is not valid");
        User u = usersByEmail.get(key(email));
        if (u == null) {
            u = new User();
            u.email = email;
            u.isEmailVerified = true;
            applyProfile(u, b);
            usersByEmail.put(key(email), u);
        }
        return u;
    }

    /** Captcha details must carry the token of a solved captcha. */
    private void checkCaptcha(JsonObject b) {
        if (!b.has("captcha_details")) return;
        JsonObject details = b.getAsJsonObject("captcha_details");
        String token = details.has("params") ? str(details.getAsJsonObject("params"), "token") : null;
        if (token == null || token.isEmpty()) throw badRequest("the captcha is not solved");
        captchas.add(details);
    }

    // ---- fare media ----

    /**
     * The user's fare media on this session's device, or (virtualOnly) the virtual cards on other
     * devices; a query key that names a field of a fare medium keeps those equal to its value.
     */
    synchronized Object fareMedia(User u, String token, Map<String, String> query, boolean virtualOnly) {
        List<FareMedium> list = new ArrayList<>();
        for (FareMedium fm : u.fareMedia) {
            fm.refresh();
            JsonObject json = GSON.toJsonTree(fm).getAsJsonObject();
            boolean elsewhere = fm.virtual && fm.device != null && !fm.device.equals(sessionDevices.get(token));
            boolean keep = virtualOnly == elsewhere;
            for (Map.Entry<String, String> q : query.entrySet()) {
                JsonElement field = json.get(q.getKey());
                if (field != null && field.isJsonPrimitive() && !field.getAsString().equals(q.getValue())) keep = false;
            }
            if (keep) list.add(fm);
        }
        return map("fare_mediums", list, "total_count", list.size());
    }

    synchronized Object contents(User u, String uuid) {
        FareMedium fm = fareMedium(u, uuid);
        fm.refresh();
        return map("stored_value", String.valueOf(fm.storedValue), "fares", fm.fares,
                "transfer_time", fm.transferTime, "active_fare", fm.activeFare);
    }

    synchronized Object removeFareMedium(User u, String uuid) {
        u.fareMedia.remove(fareMedium(u, uuid));
        return success();
    }

    synchronized Object updateFareMediumState(User u, JsonObject b) {
        FareMedium fm = fareMedium(u, str(b, "uuid"));
        String state = str(b, "state");
        if (!"1".equals(state) && !"2".equals(state)) throw badRequest("state must be 1 (active) or 2 (blocked)");
        fm.state = Integer.parseInt(state);
        return success();
    }

    /** Moves general funds, or commuter-benefit funds when is_commuter_benefit_funds is true. */
    synchronized Object transferBalance(User u, JsonObject b) {
        FareMedium from = usable(fareMedium(u, str(b, "from_uuid"))), to = usable(fareMedium(u, str(b, "to_uuid")));
        if (from == to) throw badRequest("from_uuid and to_uuid are the same fare medium");
        int amount = b.has("amount") ? b.get("amount").getAsInt() : 0;
        if (amount <= 0) throw badRequest("amount must be a positive number of cents");
        boolean commuter = b.has("is_commuter_benefit_funds") && b.get("is_commuter_benefit_funds").getAsBoolean();
        if ((commuter ? from.preTaxBalance : from.postTaxBalance) < amount) throw badRequest("insufficient balance");
        if (to.preTaxBalance + to.postTaxBalance + amount > maxCardLimit) throw badRequest("the amount would exceed the card limit of " + maxCardLimit);
        if (commuter) {
            from.preTaxBalance -= amount;
            to.preTaxBalance += amount;
        } else {
            from.postTaxBalance -= amount;
            to.postTaxBalance += amount;
        }
        from.refresh();
        to.refresh();
        return null;
    }

    /** Body: pass_uuid (a fare on the fare medium of the path) and to_uuid (another of the user's fare media). */
    synchronized Object transferPass(User u, String fromUuid, JsonObject b) {
        FareMedium from = usable(fareMedium(u, fromUuid)), to = usable(fareMedium(u, str(b, "to_uuid")));
        if (from == to) throw badRequest("to_uuid is the fare medium the pass is on");
        Fare fare = fare(from, str(b, "pass_uuid"));
        from.fares.remove(fare);
        to.fares.add(fare);
        return null;
    }

    /** Moves a virtual card to this session's device, using up one of its transfers. */
    synchronized Object transferVirtualCard(User u, String token, String uuid) {
        FareMedium fm = usable(fareMedium(u, uuid));
        if (!fm.virtual) throw badRequest("only a virtual card can be transferred");
        if (fm.remainingTransferCount <= 0) throw badRequest("no transfers left for this card");
        fm.remainingTransferCount--;
        fm.device = sessionDevices.get(token);
        fm.refresh();
        return map("fare_mediums", List.of(fm));
    }

    /** Activates a pass: it leaves the fares and becomes the fare medium's active fare. */
    synchronized Object activatePass(User u, String passUuid) {
        for (FareMedium fm : u.fareMedia) {
            for (Fare fare : fm.fares) {
                if (fare.uuid.equals(passUuid)) {
                    usable(fm);
                    if (fare.status.equals("EXPIRED")) throw new ApiError(422, 607095, "The pass " + fare.passName + " has expired");
                    fm.fares.remove(fare);
                    ActiveFare active = new ActiveFare();
                    active.type = fare.type;
                    active.passName = fare.passName;
                    active.amount = fare.amount;
                    active.activationTime = serverTime(new Date());
                    fm.activeFare = active;
                    return map("active_fare", active);
                }
            }
        }
        throw notFound("no pass " + passUuid);
    }

    synchronized Object autoloadConfig() {
        return map("max_card_limit", maxCardLimit, "autoload_values", autoloadValues, "autoload_threshold_values", autoloadThresholdValues);
    }

    /**
     * The fare caps of the user's fare medium with this fare_medium_id: missing_value is what is
     * left to pay (cents) and percentage_value its share of the cap, 0 once the rider rides free.
     */
    synchronized Object fareCapping(User u, String fareMediumId) {
        FareMedium fm = null;
        for (FareMedium candidate : u.fareMedia) {
            if (candidate.fareMediumId.equals(fareMediumId)) fm = candidate;
        }
        if (fm == null) throw notFound("no fare medium " + fareMediumId);
        List<Map<String, Object>> caps = new ArrayList<>();
        for (FareCap cap : fm.fareCaps) {
            int missing = Math.max(0, cap.capCents - cap.paidCents);
            caps.add(map("name", cap.name, "valid_to", serverTime(cap.periodEnd), "missing_value", missing,
                    "percentage_value", cap.capCents == 0 ? 0f : missing * 100f / cap.capCents,
                    "counting_service_level", serviceLevels(cap.countingServiceLevels),
                    "free_ride_service_level", serviceLevels(cap.freeRideServiceLevels)));
        }
        return map("fare_capping_list", caps);
    }

    private static List<Map<String, Object>> serviceLevels(Map<String, Boolean> levels) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> level : levels.entrySet()) list.add(map("event_name", level.getKey(), "checked", level.getValue()));
        return list;
    }

    // ---- passes ----

    /**
     * Query: status ("usable", "using", "expired"), per_page, page (from 1) and osi, the asking
     * device. The passes kept on that device and the unattached ones are left out.
     */
    synchronized Object userPasses(User u, Map<String, String> query) {
        String status = query.get("status"), osi = query.get("osi");
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (perPage < 1 || page < 1) throw badRequest("per_page and page start at 1");
        long now = System.currentTimeMillis();
        List<Pass> matching = new ArrayList<>();
        for (Pass p : u.passes) {
            p.refresh(now);
            if (p.forFareMedia || (osi != null && osi.equals(p.lockedToDevice))) continue;
            if (status == null || status.equalsIgnoreCase(p.status)) matching.add(p);
        }
        int from = Math.min((page - 1) * perPage, matching.size()), to = Math.min(from + perPage, matching.size());
        return map("passes", views(matching.subList(from, to), osi), "total_count", matching.size(),
                "pagination", map("page", page, "next", to < matching.size() ? String.valueOf(page + 1) : null));
    }

    /**
     * Query: status, per_page, page_token (pagination.next of the page before; without it the
     * first page) and osi, the asking device. Unlike the passes lists, it keeps the passes kept on
     * a device.
     */
    synchronized Object passHistory(User u, Map<String, String> query) {
        String status = query.get("status"), token = query.get("page_token");
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int from = token == null ? 0 : Integer.parseInt(token);
        if (perPage < 1 || from < 0) throw badRequest("per_page starts at 1 and page_token is not a page");
        long now = System.currentTimeMillis();
        List<Pass> matching = new ArrayList<>();
        for (Pass p : u.passes) {
            p.refresh(now);
            if (!p.forFareMedia && (status == null || status.equalsIgnoreCase(p.status))) matching.add(p);
        }
        from = Math.min(from, matching.size());
        int to = Math.min(from + perPage, matching.size());
        return map("passes", views(matching.subList(from, to), query.get("osi")), "total_count", matching.size(),
                "pagination", map("next", to < matching.size() ? String.valueOf(to) : null));
    }

    /**
     * Body: pass_uuids and osi. Each pass starts or continues its use: a use is counted and the
     * first use is set; all of them or none.
     */
    synchronized Object activatePasses(User u, JsonObject b) {
        String osi = str(b, "osi");
        long now = System.currentTimeMillis();
        List<Pass> passes = new ArrayList<>();
        for (JsonElement uuid : b.getAsJsonArray("pass_uuids")) {
            Pass p = userPass(u, uuid.getAsString(), osi);
            p.refresh(now);
            if (p.status.equals("EXPIRED")) throw new ApiError(422, 607095, "The pass " + p.labelName + " has expired");
            if (p.allowedUses > 0 && p.remainingUses == 0) throw new ApiError(422, 607095, "The pass " + p.labelName + " has no uses left");
            passes.add(p);
        }
        for (Pass p : passes) {
            if (p.allowedUses > 0) p.remainingUses--;
            if (p.firstUseMillis == 0) {
                p.firstUseMillis = now;
                p.firstUseDate = serverTime(new Date(now));
            }
            p.status = "USING";
        }
        return map("passes", views(passes, osi));
    }

    /**
     * Body: destination ("device" keeps the pass on the asking device, "cloud" on the server) and
     * osi. Answers with the passes kept on that device.
     */
    synchronized Object transferUserPass(User u, String passUuid, JsonObject b) {
        String osi = str(b, "osi"), destination = str(b, "destination");
        Pass p = userPass(u, passUuid, osi);
        if ("device".equals(destination)) {
            if (osi == null || osi.isEmpty()) throw badRequest("osi is required");
            p.lockedToDevice = osi;
        } else if ("cloud".equals(destination)) {
            p.lockedToDevice = "";
        } else {
            throw badRequest("destination must be device or cloud");
        }
        List<Pass> onDevice = new ArrayList<>();
        for (Pass kept : u.passes) {
            if (kept.lockedToDevice.equals(osi)) onDevice.add(kept);
        }
        onDevice.forEach(kept -> kept.refresh(System.currentTimeMillis()));
        return map("passes", views(onDevice, osi));
    }

    /**
     * Body: email of the user who gets the pass, and osi, the asking device. Only an unused pass
     * can be given; the other user gets it kept on the server.
     */
    synchronized Object sendPass(User u, String passUuid, JsonObject b) {
        Pass p = userPass(u, passUuid, str(b, "osi"));
        User to = usersByEmail.get(key(str(b, "email")));
        if (to == null) throw notFound("There is no account with the email " + str(b, "email"));
        if (to == u) throw badRequest("The pass is yours already");
        if (!p.sendTicketToUserEnabled) throw new ApiError(403, 403, "This pass can't be sent");
        p.refresh(System.currentTimeMillis());
        if (!p.status.equals("USABLE")) throw new ApiError(422, 607095, "Only an unused pass can be sent");
        u.passes.remove(p);
        p.lockedToDevice = "";
        to.passes.add(p);
        return success();
    }

    /**
     * Query: oauth_token, the token of the deep link the credit comes from (it must be the user's
     * own), and osi. Body: items (product_uuid, quantity) and save_to_device, which keeps the
     * passes on the asking device; the passes are issued at once, as fulfill_digital_passes asks.
     * Answers with the new passes.
     */
    synchronized Object creditPasses(User u, Map<String, String> query, JsonObject b) {
        String token = query.get("oauth_token"), osi = query.get("osi");
        if (token == null || sessions.get(token) != u) throw unauthorized("the link is not for this account");
        boolean toDevice = b.has("save_to_device") && b.get("save_to_device").getAsBoolean();
        if (toDevice && (osi == null || osi.isEmpty())) throw badRequest("osi is required");
        List<Pass> credited = new ArrayList<>();
        for (JsonElement item : b.getAsJsonArray("items")) {
            PassProduct product = passProduct(str(item.getAsJsonObject(), "product_uuid"));
            int quantity = item.getAsJsonObject().get("quantity").getAsInt();
            if (quantity < 1) throw badRequest("quantity must be at least 1");
            for (int i = 0; i < quantity; i++) {
                Pass pass = newPass(product);
                if (toDevice) pass.lockedToDevice = osi;
                credited.add(pass);
            }
        }
        u.passes.addAll(credited);
        return map("passes", views(credited, osi));
    }

    /** Mails the user the receipt of one of their orders again. */
    synchronized Object resendReceipt(User u, String orderUuid) {
        String bought = u.orders.get(orderUuid);
        if (bought == null) throw notFound("no order " + orderUuid);
        sentMails.add(new Mail(u.email, "receipt", "Your receipt for order " + orderUuid + ": " + bought));
        return success();
    }

    synchronized Object unattachedPasses(User u) {
        List<Pass> unattached = new ArrayList<>();
        for (Pass p : u.passes) {
            if (p.forFareMedia) unattached.add(p);
        }
        return map("passes", views(unattached, null));
    }

    /** Body: pass_uuids and fare_medium_id; the passes become passes on that fare medium. */
    synchronized Object attachPasses(User u, JsonObject b) {
        String fareMediumId = str(b, "fare_medium_id");
        FareMedium fm = null;
        for (FareMedium candidate : u.fareMedia) {
            if (candidate.fareMediumId.equals(fareMediumId)) fm = candidate;
        }
        if (fm == null) throw notFound("no fare medium " + fareMediumId);
        usable(fm);
        List<Pass> passes = new ArrayList<>();
        for (JsonElement uuid : b.getAsJsonArray("pass_uuids")) {
            Pass p = userPass(u, uuid.getAsString(), null);
            p.refresh(System.currentTimeMillis());
            if (!p.forFareMedia) throw badRequest("The pass " + p.labelName + " is not for a fare medium");
            if (!p.status.equals("USABLE")) throw new ApiError(422, 607095, "The pass " + p.labelName + " is already activated or spoiled");
            passes.add(p);
        }
        for (Pass p : passes) {
            u.passes.remove(p);
            Fare fare = new Fare();
            fare.uuid = p.uuid;
            fare.type = "pass_activation";
            fare.passName = p.labelName;
            fm.fares.add(fare);
        }
        return success();
    }

    // ---- payment methods ----

    synchronized Object paymentMethods(User u) {
        Map<String, Object> methods = map("cards", u.cards, "paypal", u.payPalAccounts,
                "stored_wallets", map("wallets", u.wallets));
        for (String kind : paymentKinds.getOrDefault(key(u.email), Collections.emptySet())) methods.put(kind, map("default", false));
        return map("payment_methods", methods);
    }

    /** Body: card_number, expiration_month, expiration_year and an optional nickname. */
    synchronized Object addCard(User u, JsonObject b) {
        String number = str(b, "card_number"), month = str(b, "expiration_month"), year = str(b, "expiration_year");
        if (number == null || !number.matches("\\d{12,19}")) throw badRequest("card_number must be 12 to 19 digits");
        if (month == null || !month.matches("0?[1-9]|1[0-2]") || year == null || !year.matches("\\d{4}")) {
            throw badRequest("expiration_month (1-12) and expiration_year (4 digits) are required");
        }
        Card card = new Card();
        card.nickname = str(b, "nickname");
        card.lastFour = number.substring(number.length() - 4);
        // The names the app's PaymentCard looks up; other numbers get its fallback.
        card.typeName = number.matches("4\\d*") ? "Visa" : number.matches("5[1-5]\\d*") ? "MasterCard"
                : number.matches("3[47]\\d*") ? "American Express" : number.matches("3(0[0-5]|[68])\\d*") ? "Diners Club" : number.matches("6(011|5)\\d*") ? "Discover" : "Default";
        card.expirationDate = String.format("%02d/%s", Integer.parseInt(month), year);
        u.cards.add(card);
        return added(u, card);
    }

    synchronized Object addPayPal(User u, JsonObject b) {
        PayPalAccount account = new PayPalAccount();
        account.email = b.has("payment_method_nonce") ? payPalNonces.remove(str(b, "payment_method_nonce")) : str(b, "email");
        if (account.email == null) throw badRequest("unknown payment_method_nonce");
        u.payPalAccounts.add(account);
        return added(u, account);
    }

    synchronized Object createWallet(User u, JsonObject b) {
        String nickname = str(b, "nickname");
        if (nickname == null || nickname.trim().isEmpty()) throw badRequest("a nickname is required");
        Wallet wallet = new Wallet();
        wallet.nickname = nickname.trim();
        u.wallets.add(wallet);
        return added(u, wallet);
    }

    synchronized Object setDefaultPaymentMethod(User u, JsonObject b) {
        String uuid = str(b, "uuid");
        PaymentMethod chosen = find(allMethods(u), uuid);
        if (chosen == null) throw notFound("no payment method " + uuid);
        for (PaymentMethod m : allMethods(u)) m.isDefault = m == chosen;
        return paymentMethods(u);
    }

    synchronized Object deletePaymentMethod(User u, String uuid) {
        PaymentMethod m = find(allMethods(u), uuid);
        if (m == null || m instanceof PayPalAccount) throw notFound("no payment method " + uuid);
        u.cards.remove(m);
        u.wallets.remove(m);
        u.autoloads.remove(uuid);
        return removed(u, m);
    }

    synchronized Object deletePayPal(User u, String token) {
        PayPalAccount account = find(u.payPalAccounts, token);
        if (account == null) throw notFound("no PayPal account " + token);
        u.payPalAccounts.remove(account);
        return removed(u, account);
    }

    synchronized Object loadMoneyConfig(User u, Map<String, String> query) {
        Wallet wallet = wallet(u, query.get("wallet_uuid"));
        return map("wallet_uuid", wallet.uuid, "available_amount", wallet.availableAmount,
                "max_load_amount", Math.max(0, maxCardLimit - wallet.availableAmount),
                "is_loading_money_allowed", wallet.isLoadingMoneyAllowed);
    }

    synchronized Object acceptedPayments(String organizationUuid) {
        List<String> names = acceptedPayments.get(organizationUuid);
        if (names == null) throw notFound(organizationUuid == null ? "no organization_uuid given" : "no organization " + organizationUuid);
        return map("accepted_payments", names);
    }

    /** The wallet's autoload; null when it has none. */
    synchronized Object walletAutoload(User u, String walletUuid) {
        return u.autoloads.get(wallet(u, walletUuid).uuid);
    }

    /** Body: wallet_uuid and the autoload (see checkedAutoload); other fields are kept as sent. */
    synchronized Object saveWalletAutoload(User u, JsonObject b, boolean update) {
        Wallet wallet = wallet(u, str(b, "wallet_uuid"));
        if (update != u.autoloads.containsKey(wallet.uuid)) {
            throw update ? notFound("no autoload for wallet " + wallet.uuid) : badRequest("the wallet already has an autoload");
        }
        u.autoloads.put(wallet.uuid, checkedAutoload(u, b));
        return b;
    }

    synchronized Object deleteWalletAutoload(User u, String walletUuid) {
        if (u.autoloads.remove(wallet(u, walletUuid).uuid) == null) throw notFound("no autoload for wallet " + walletUuid);
        return success();
    }

    // ---- payment methods list and adding one: other kinds, PayPal, the NMI card form, refunds ----

    /** Per user (email key): the other kinds of payment offered (incomm, paynearme, dotpay, stripe). */
    private final Map<String, Set<String>> paymentKinds = new HashMap<>();
    /** PayPal nonces the PayPal flow gave out, each with the email of the account the rider approved. */
    private final Map<String, String> payPalNonces = new HashMap<>();
    /** Per deleted account (email key): the last four digits of the card its funds were refunded to. */
    private final Map<String, String> refundCards = new HashMap<>();

    public synchronized void offerPaymentKinds(String email, String... kinds) {
        paymentKinds.put(key(email), new LinkedHashSet<>(Arrays.asList(kinds)));
    }

    /** The PayPal flow approved the account with this email under this nonce. */
    public synchronized void approvePayPalNonce(String nonce, String email) { payPalNonces.put(nonce, email); }

    public synchronized String refundCard(String email) { return refundCards.get(key(email)); }

    synchronized Object payPalClientToken(User u) {
        return map("client_token", "paypal-client-" + u.uuid);
    }

    /** Open NMI card forms: each form's id with the user it was shown to. */
    private final Map<String, User> nmiForms = new HashMap<>();

    /** A new NMI card form for the user of this session token; null when the token opens no session. */
    synchronized String nmiForm(String token) {
        User u = token == null ? null : sessions.get(token);
        if (u == null) return null;
        String formId = newId();
        nmiForms.put(formId, u);
        return formId;
    }

    /**
     * The NMI form sent back: its card fields (card_number, expiration_month, expiration_year,
     * nickname) saved as a card of the user it was shown to. False when the form or the card is refused.
     */
    synchronized boolean nmiSubmit(Map<String, String> form) {
        User u = nmiForms.remove(form.get("form_id"));
        if (u == null) return false;
        JsonObject b = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("form_id")) b.addProperty(field.getKey(), field.getValue());
        }
        try {
            addCard(u, b);
            return true;
        } catch (ApiError e) {
            return false;
        }
    }

    // ---- autoload: fare media's autoloads, and what every autoload must hold ----

    /**
     * An autoload body: autoload_value (cents, more than 0, at most the card limit),
     * autoload_threshold_value (cents, 0 or more, below the card limit) and payments, each with one
     * of the user's payment methods (payment_method_uuid).
     */
    private JsonObject checkedAutoload(User u, JsonObject b) {
        int value = b.has("autoload_value") ? b.get("autoload_value").getAsInt() : 0;
        int threshold = b.has("autoload_threshold_value") ? b.get("autoload_threshold_value").getAsInt() : -1;
        if (value <= 0 || value > maxCardLimit) throw badRequest("autoload_value must be 1 to " + maxCardLimit + " cents");
        if (threshold < 0 || threshold >= maxCardLimit) throw badRequest("autoload_threshold_value must be 0 to " + (maxCardLimit - 1) + " cents");
        JsonArray payments = b.has("payments") && b.get("payments").isJsonArray() ? b.getAsJsonArray("payments") : new JsonArray();
        if (payments.size() == 0) throw badRequest("payments are required");
        for (JsonElement payment : payments) {
            String method = str(payment.getAsJsonObject(), "payment_method_uuid");
            if (method == null || find(allMethods(u), method) == null) throw notFound("no payment method " + method);
        }
        return b;
    }

    private static FareMedium byFareMediumId(User u, String fareMediumId) {
        for (FareMedium fm : u.fareMedia) {
            if (fm.fareMediumId.equals(fareMediumId)) return fm;
        }
        throw notFound("no fare medium " + fareMediumId);
    }

    /** The fare medium's autoload; null when it has none. */
    synchronized Object fareMediumAutoload(User u, String fareMediumId) {
        return u.fareMediumAutoloads.get(byFareMediumId(u, fareMediumId).fareMediumId);
    }

    /** Body: faremedia_id and the autoload (see checkedAutoload). */
    synchronized Object saveFareMediumAutoload(User u, JsonObject b, boolean update) {
        FareMedium fm = usable(byFareMediumId(u, str(b, "faremedia_id")));
        if (update != u.fareMediumAutoloads.containsKey(fm.fareMediumId)) {
            throw update ? notFound("no autoload for fare medium " + fm.fareMediumId) : badRequest("the fare medium already has an autoload");
        }
        u.fareMediumAutoloads.put(fm.fareMediumId, checkedAutoload(u, b));
        return b;
    }

    synchronized Object deleteFareMediumAutoload(User u, String fareMediumId) {
        if (u.fareMediumAutoloads.remove(byFareMediumId(u, fareMediumId).fareMediumId) == null) {
            throw notFound("no autoload for fare medium " + fareMediumId);
        }
        return success();
    }

    // ---- InComm ----

    /** Retailers within radius miles of latitude/longitude, or whose address contains the address text. */
    synchronized Object retailers(User u, Map<String, String> query) {
        String order = query.get("order_uuid");
        if (order != null && !u.incommOrders.containsKey(order)) throw notFound("no order " + order);
        double radius = number(query, "radius");
        String address = query.get("address");
        boolean byLocation = query.containsKey("latitude") && query.containsKey("longitude");
        if (!byLocation && (address == null || address.trim().isEmpty())) throw badRequest("latitude and longitude, or an address, are required");
        List<Map<String, Object>> stores = new ArrayList<>();
        for (Retailer r : retailers) {
            double distance = byLocation ? miles(number(query, "latitude"), number(query, "longitude"), r.latitude, r.longitude) : 0;
            boolean match = byLocation ? distance <= radius
                    : r.formattedAddress.toLowerCase(Locale.ROOT).contains(address.trim().toLowerCase(Locale.ROOT));
            if (!match) continue;
            stores.add(map("merchant", map("name", r.name, "icon_url", r.iconUrl),
                    "address", map("formatted_address", r.formattedAddress), "distance", distance,
                    "coordinates", map("latitude", r.latitude, "longitude", r.longitude)));
        }
        stores.sort((a, c) -> Double.compare((Double) a.get("distance"), (Double) c.get("distance")));
        return map("stores", stores);
    }

    synchronized Object incommBarcode(User u, String orderUuid) {
        IncommOrder order = u.incommOrders.get(orderUuid);
        if (order == null) throw notFound("no order " + orderUuid);
        return order;
    }

    // ---- store filters ----

    /**
     * The filters to show for the chosen values (applied_filters, by filter_value or uuid): each
     * with its values (has_next when a filter needs that value) and the choices made on it.
     */
    synchronized Object storeFilters(JsonObject b, String childOrganizationUuid, boolean signedIn) {
        JsonArray applied = b.has("applied_filters") && b.get("applied_filters").isJsonArray() ? b.getAsJsonArray("applied_filters") : new JsonArray();
        Set<String> chosen = new HashSet<>();
        for (JsonElement e : applied) {
            String value = first(e.getAsJsonObject(), "filter_value", "uuid");
            if (value != null) chosen.add(value);
        }
        Set<String> opening = storeFilters.stream().map(f -> f.requiresValueUuid).collect(Collectors.toSet());
        JsonArray results = new JsonArray();
        for (StoreFilter f : storeFilters) {
            if (f.requiresValueUuid != null && !chosen.contains(f.requiresValueUuid)) continue;
            if (f.childOrganizationUuid != null && !f.childOrganizationUuid.equals(childOrganizationUuid)) continue;
            if (f.signedInOnly && !signedIn) continue;
            for (FilterValue v : f.values) v.hasNext = opening.contains(v.uuid);
            JsonObject json = GSON.toJsonTree(f).getAsJsonObject();
            JsonArray on = new JsonArray();
            for (JsonElement e : applied) {
                if (f.uuid.equals(str(e.getAsJsonObject(), "filter_uuid"))) on.add(e);
            }
            if (on.size() > 0) json.add("applied_filters", on);
            results.add(json);
        }
        JsonObject out = new JsonObject();
        out.add("filter_results", results);
        return out;
    }

    /**
     * The store's products that every applied filter finds (applied_filters: a chosen value by
     * filter_value or uuid, or a key with its value), sorted by list_priority as sort asks
     * (ascending unless "desc"), and the applied filters. A fare_media_id must name a fare medium
     * of the signed-in user (user null when signed out).
     */
    synchronized Object searchProducts(JsonObject b, User u) {
        String fareMediaId = str(b, "fare_media_id");
        if (fareMediaId != null) {
            if (u == null) throw unauthorized("sign in to search for a fare medium");
            fareMedium(u, fareMediaId);
        }
        JsonArray applied = b.has("applied_filters") && b.get("applied_filters").isJsonArray() ? b.getAsJsonArray("applied_filters") : new JsonArray();
        List<PassProduct> found = new ArrayList<>();
        for (PassProduct p : passProducts.values()) {
            if (p.salePrice == null) continue;
            boolean finds = true;
            for (JsonElement e : applied) {
                JsonObject filter = e.getAsJsonObject();
                String value = first(filter, "filter_value", "uuid"), key = str(filter, "key");
                if (value != null ? !p.storeFilterValues.contains(value)
                        : key != null && !Objects.equals(searchKey(p, key), str(filter, "value"))) {
                    finds = false;
                }
            }
            if (finds) found.add(p);
        }
        boolean descending = false;
        if (b.has("sort") && b.get("sort").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("sort")) {
                if ("list_priority".equals(str(e.getAsJsonObject(), "field"))) descending = "desc".equals(str(e.getAsJsonObject(), "order"));
            }
        }
        found.sort((p, q) -> Integer.compare(p.listPriority, q.listPriority));
        if (descending) Collections.reverse(found);
        return map("entity_results", found, "applied_filters", applied);
    }

    // ---- the store: a product is also found by its own uuid (key product_uuid) ----

    private static String searchKey(PassProduct p, String key) {
        return "product_uuid".equals(key) ? p.uuid : p.searchKeys.get(key);
    }

    // ---- notifications and account photo ----

    /** The user's notifications, newest first. */
    synchronized Object notifications(User u) {
        List<Notification> newestFirst = new ArrayList<>(u.notifications);
        Collections.reverse(newestFirst);
        return map("notifications", newestFirst);
    }

    /** The user's photo, or status MISSING when none was uploaded. */
    synchronized Object userPhoto(User u) {
        return map("user_photo", u.photo != null ? u.photo : map("status", "MISSING"));
    }

    /** Body: image_data, the photo as Base64; it replaces the user's photo and waits for review. */
    synchronized Object setUserPhoto(User u, JsonObject b) {
        String imageData = str(b, "image_data");
        if (imageData == null || imageData.trim().isEmpty()) throw badRequest("image_data is required");
        try {
            Base64.getMimeDecoder().decode(imageData);
        } catch (IllegalArgumentException e) {
            throw badRequest("image_data must be Base64");
        }
        UserPhoto photo = new UserPhoto();
        photo.data = imageData;
        photo.timeCreated = serverTime(new Date());
        photo.status = "PENDING";
        u.photo = photo;
        return map("user_photo", photo);
    }

    // ---- the uploaded photo, notification settings and app support ----

    /** The organization's notification settings by group, in the order they were added. */
    private final Map<String, List<String>> notificationSettingGroups = new LinkedHashMap<>();
    /** The notification settings each user (by uuid) turned off; all others are allowed. */
    private final Map<String, Set<String>> notificationsTurnedOff = new HashMap<>();
    private final List<Map<String, String>> supportMessages = new ArrayList<>();

    /** Hook: the organization offers the notification setting [name] in the group [group]. */
    public synchronized void addNotificationSetting(String group, String name) {
        notificationSettingGroups.computeIfAbsent(group, g -> new ArrayList<>()).add(name);
    }

    /** Hook: whether the user with this email allows the notification setting [name]. */
    public synchronized boolean allowsNotification(String email, String name) {
        return !notificationsTurnedOff.getOrDefault(existing(email).uuid, Collections.emptySet()).contains(name);
    }

    /** Hook: the photo the user with this email uploaded last, or null. */
    public synchronized UserPhoto uploadedPhoto(String email) {
        return existing(email).photo;
    }

    /** Hook: the app support messages received, each with its form's fields. */
    public synchronized List<Map<String, String>> supportMessages() {
        return new ArrayList<>(supportMessages);
    }

    /** The groups of notification settings, each setting with whether the user allows it. */
    synchronized Object notificationSettings(User u) {
        Set<String> off = notificationsTurnedOff.getOrDefault(u.uuid, Collections.emptySet());
        List<Object> groups = new ArrayList<>();
        notificationSettingGroups.forEach((group, names) -> groups.add(map("name", group, "notification_setting_types",
                names.stream().map(name -> map("name", name, "notification_permissions",
                        Collections.singletonList(map("allow", !off.contains(name))))).collect(Collectors.toList()))));
        return map("notification_settings", groups);
    }

    /** Body: a setting's name and its notification_permissions, whose first allow is saved. */
    synchronized Object updateNotificationSettings(User u, JsonObject b) {
        String name = str(b, "name");
        if (notificationSettingGroups.values().stream().noneMatch(names -> names.contains(name))) {
            throw notFound("no notification setting " + name);
        }
        JsonArray permissions = b.has("notification_permissions") && b.get("notification_permissions").isJsonArray()
                ? b.getAsJsonArray("notification_permissions") : new JsonArray();
        if (permissions.size() == 0 || str(permissions.get(0).getAsJsonObject(), "allow") == null) {
            throw badRequest("notification_permissions must hold an allow");
        }
        Set<String> off = notificationsTurnedOff.computeIfAbsent(u.uuid, id -> new HashSet<>());
        if (permissions.get(0).getAsJsonObject().get("allow").getAsBoolean()) off.remove(name); else off.add(name);
        return success();
    }

    /** Body: the support form's fields; email_address and message are required. */
    synchronized Object appSupport(JsonObject b) {
        Map<String, String> message = new LinkedHashMap<>();
        b.keySet().forEach(field -> message.put(field, str(b, field)));
        for (String field : Arrays.asList("email_address", "message")) {
            String value = message.get(field);
            if (value == null || value.trim().isEmpty()) throw badRequest(field + " is required");
        }
        supportMessages.add(message);
        return success();
    }

    // ---- two-factor sign-in set up by a test, and the account web page (web sign-in) ----

    /** Hook: the user has two-factor sign-in on, with codes sent to this mobile number. */
    public synchronized void enrollMfa(String email, String mobile) {
        User u = existing(email);
        u.mobile = mobile;
        u.mfaEnrollmentStatus = 1;
    }

    /** The session token of the email and password typed on the account page; null when they are wrong. */
    synchronized String webSignIn(String email, String password) {
        User u = email == null ? null : usersByEmail.get(key(email));
        if (u == null || password == null || !Arrays.equals(u.passwordHash, hash(password, u.salt))) return null;
        return newSession(u);
    }

    // ---- orders: checkout creates an order from the cart, may apply a promo code, and pays it ----

    /**
     * An order of a user; amounts in cents. UNPAID until a payment goes through, then PAID and
     * its passes are issued; an InComm order is PAYMENTS_PENDING until it is paid at a store.
     */
    public static final class Order {
        public String uuid = newId();
        public String paymentStatus = "UNPAID", paymentType, referenceNumber = digits(8), timePurchased;
        public int total, originalTotal, totalOrderDiscount;
        public final List<Map<String, Object>> orderItems = new ArrayList<>();
        public final List<Map<String, Object>> payments = new ArrayList<>();
        /** What is bought, a product per pass. */
        transient final List<PassProduct> units = new ArrayList<>();
        transient FareMedium fareMedium;
        /** The wallet a reload loads its total into once paid. */
        transient Wallet loadWallet;
    }

    private final Map<String, Map<String, Order>> ordersByUser = new HashMap<>();
    private final Map<String, Integer> promoCodes = new HashMap<>();

    /** Hook: a promo code the server knows, worth centsOff off an order's total. */
    public synchronized void addPromoCode(String code, int centsOff) { promoCodes.put(code, centsOff); }

    /** Hook: the orders that checkout created for the user with this email, paid or not, oldest first. */
    public synchronized List<Order> checkoutOrders(String email) { return new ArrayList<>(userOrders(existing(email)).values()); }

    private Map<String, Order> userOrders(User u) { return ordersByUser.computeIfAbsent(u.uuid, k -> new LinkedHashMap<>()); }

    private Order order(User u, String uuid) {
        Order order = userOrders(u).get(uuid);
        if (order == null) throw notFound("no order " + uuid);
        return order;
    }

    /**
     * Body: order_items (product_uuid, quantity) and an optional fare_medium_id (a fare medium's uuid) the passes go on;
     * or a wallet reload: wallet_uuid and load_amount in cents, up to what keeps the wallet within the card limit.
     */
    synchronized Object createOrder(User u, JsonObject b) {
        Order order = new Order();
        if (str(b, "wallet_uuid") != null) {
            Wallet wallet = wallet(u, str(b, "wallet_uuid"));
            int amount = b.has("load_amount") ? b.get("load_amount").getAsInt() : 0;
            if (amount <= 0 || wallet.availableAmount + amount > maxCardLimit) {
                throw badRequest("load_amount must be 1 to " + (maxCardLimit - wallet.availableAmount) + " cents");
            }
            order.loadWallet = wallet;
            order.orderItems.add(map("uuid", newId(), "name", wallet.nickname, "translated_label_name", wallet.nickname, "quantity", 1, "total", amount,
                    "product", map("type_name", "LOAD_STORED_VALUE")));
            order.total = order.originalTotal = amount;
            userOrders(u).put(order.uuid, order);
            return map("order", order);
        }
        if (str(b, "fare_medium_id") != null) order.fareMedium = usable(fareMedium(u, str(b, "fare_medium_id")));
        JsonArray items = b.has("order_items") && b.get("order_items").isJsonArray() ? b.getAsJsonArray("order_items") : new JsonArray();
        if (items.size() == 0) throw badRequest("an order needs order_items");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            PassProduct product = passProduct(str(item, "product_uuid"));
            if (product.salePrice == null) throw badRequest("the store does not sell " + product.labelName);
            int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 0;
            if (quantity <= 0) throw badRequest("quantity must be at least 1");
            for (int i = 0; i < quantity; i++) order.units.add(product);
            order.orderItems.add(map("uuid", newId(), "name", product.labelName, "quantity", quantity,
                    "total", product.salePrice * quantity, "product", map("uuid", product.uuid, "organization_uuid", product.organizationUuid)));
            order.originalTotal += product.salePrice * quantity;
        }
        order.total = order.originalTotal;
        userOrders(u).put(order.uuid, order);
        return map("order", order);
    }

    /** Body: promo_code; a known code takes its discount off the unpaid order's total (in place of one applied before). */
    synchronized Object applyPromoCode(User u, String orderUuid, JsonObject b) {
        Order order = unpaid(order(u, orderUuid));
        Integer centsOff = promoCodes.get(str(b, "promo_code"));
        if (centsOff == null) throw new ApiError(404, 404, "The promo code " + str(b, "promo_code") + " is not valid");
        order.totalOrderDiscount = Math.min(centsOff, order.originalTotal);
        order.total = order.originalTotal - order.totalOrderDiscount;
        return map("order", order);
    }

    /**
     * Body: payment_type and payment_method_uuid. A card, PayPal account or Google Pay is charged
     * through the payment gateway; a wallet pays from its balance; InComm leaves the order waiting
     * for cash at a store. A paid reload's total goes into its wallet.
     */
    synchronized Object makePayment(User u, String orderUuid, JsonObject b) {
        Order order = unpaid(order(u, orderUuid));
        String type = str(b, "payment_type"), method = str(b, "payment_method_uuid");
        if ("incomm".equals(type)) {
            order.paymentStatus = "PAYMENTS_PENDING";
            order.paymentType = "INCOMM";
            List<Pass> later = new ArrayList<>();
            for (PassProduct product : order.units) later.add(newPass(product));
            recordCheckout(u, order, later);
            return map("order", order);
        }
        if ("wallet".equals(type)) {
            Wallet wallet = wallet(u, method);
            if (wallet.availableAmount < order.total) throw new ApiError(402, 402, "The wallet's balance is too low");
            wallet.availableAmount -= order.total;
        } else {
            if ("card".equals(type) ? find(u.cards, method) == null
                    : "paypal".equals(type) ? find(u.payPalAccounts, method) == null : !"googlepay".equals(type)) {
                throw notFound("no " + type + " payment method " + method);
            }
            if (order.total > 0 && !paymentGateway.charge(order.total)) throw new ApiError(402, 402, "The payment was declined");
        }
        order.paymentStatus = "PAID";
        order.paymentType = type.toUpperCase(Locale.ROOT);
        order.timePurchased = serverTime(new Date());
        order.payments.add(map("amount", order.total));
        List<Pass> issued = new ArrayList<>();
        for (PassProduct product : order.units) {
            Pass pass = newPass(product);
            issued.add(pass);
            if (order.fareMedium != null) {
                Fare fare = new Fare();
                fare.uuid = pass.uuid;
                fare.type = "pass_activation";
                fare.passName = pass.labelName;
                order.fareMedium.fares.add(fare);
            } else {
                u.passes.add(pass);
            }
        }
        if (order.loadWallet != null) {
            order.loadWallet.availableAmount += order.total;
            order.loadWallet.postTaxBalance += order.total;
        }
        recordCheckout(u, order, issued);
        return map("order", order);
    }

    /** Records a checkout's order, paid or waiting for cash, in the purchase history with its items (a reload's too, dated) and total. */
    private void recordCheckout(User u, Order order, List<Pass> passes) {
        OrderRecord record = recordOrder(u, order.uuid, order.paymentType, passes);
        if (order.loadWallet != null) {
            order.orderItems.forEach(item -> item.put("time_purchased", record.timePurchased));
            record.orderItems.addAll(order.orderItems);
        }
        record.totalOrderDiscount = order.totalOrderDiscount;
        record.originalTotal = order.originalTotal;
        record.total = order.total;
        record.payments.set(0, map("amount", order.total));
    }

    private static Order unpaid(Order order) {
        if (!order.paymentStatus.equals("UNPAID")) throw badRequest("the order " + order.uuid + " is not waiting for a payment");
        return order;
    }

    // ---- helpers ----

    static String serverTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // ---- agencies: those of a multi-agency organization that a rider picks to shop for ----
    private final List<Map<String, Object>> agencies = new ArrayList<>();

    /** Adds an agency of the organization with this full name; returns its legacy uuid. */
    public synchronized String addAgency(String fullName) {
        String legacyUuid = newId();
        agencies.add(map("legacy_uuid", legacyUuid, "full_name", fullName));
        return legacyUuid;
    }

    synchronized Object agencies() { return new ArrayList<>(agencies); }

    // ---- U-Pass: institutions whose members (by email) may put the institution's U-Pass on a card ----

    /** An institution; its members' emails map to the registration code it gave each ("" for none). */
    public static final class Institution {
        public String institutionId = newId();
        public String name;
        transient final Map<String, String> members = new HashMap<>();
    }

    private final List<Institution> institutions = new ArrayList<>();
    /** The institution whose U-Pass is on a card, by the card's uuid. */
    private final Map<String, Institution> uPasses = new HashMap<>();

    /** Hook: adds an institution with this name; returns its id. */
    public synchronized String addInstitution(String name) {
        Institution institution = new Institution();
        institution.name = name;
        institutions.add(institution);
        return institution.institutionId;
    }

    /** Hook: makes the rider with this email a member, with this registration code ("" when none is asked). */
    public synchronized void addInstitutionMember(String institutionId, String email, String registrationCode) {
        institution(institutionId).members.put(key(email), registrationCode);
    }

    /** Hook: the name of the institution whose U-Pass is on the card with this uuid, or null. */
    public synchronized String uPassOn(String fareMediumUuid) {
        Institution institution = uPasses.get(fareMediumUuid);
        return institution == null ? null : institution.name;
    }

    /** Query: page (from 0) and per_page (10 unless given). */
    synchronized Object institutions(Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        if (page < 0 || perPage < 1) throw badRequest("page starts at 0 and per_page at 1");
        int from = Math.min(page * perPage, institutions.size()), to = Math.min(from + perPage, institutions.size());
        return new ArrayList<>(institutions.subList(from, to));
    }

    /**
     * Body: institution_id, fare_medium_uuid and, where the institution gave the rider one,
     * registration_code. Errors: 607028 the rider is no member, 607047 a wrong code, 7 the card
     * already has this U-Pass, 607026 it has another institution's.
     */
    synchronized Object verifyUPassEligibility(User u, JsonObject b) {
        FareMedium fm = usable(fareMedium(u, str(b, "fare_medium_uuid")));
        Institution institution = institution(str(b, "institution_id"));
        String code = institution.members.get(key(u.email)), given = str(b, "registration_code");
        if (code == null) throw new ApiError(422, 607028, u.email + " is not a member of " + institution.name);
        if (!code.equals(given == null ? "" : given.trim())) throw new ApiError(422, 607047, "Invalid registration code");
        Institution current = uPasses.get(fm.uuid);
        if (current == institution) throw new ApiError(422, 7, "This card already has the U-Pass of " + institution.name);
        if (current != null) throw new ApiError(422, 607026, "This card has the U-Pass of " + current.name);
        uPasses.put(fm.uuid, institution);
        return success();
    }

    private Institution institution(String institutionId) {
        for (Institution institution : institutions) {
            if (institution.institutionId.equals(institutionId)) return institution;
        }
        throw notFound("no institution " + institutionId);
    }

    // ---- schedules: the timetable served as a GTFS database; tests change it through its hooks ----
    public final Gtfs gtfs = new Gtfs();

    private static Map<String, Object> success() { return map("success", true); }

    /** A map of these keys and values, in order; null values are left out of the JSON. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String newId() { return UUID.randomUUID().toString(); }

    private static String digits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    private static String key(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    /** The string value of a field, or null when it is missing or JSON null. */
    static String str(JsonObject b, String name) {
        JsonElement e = b.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject b, String... names) {
        for (String name : names) {
            if (str(b, name) != null) return str(b, name);
        }
        return null;
    }

    private static double number(Map<String, String> query, String name) {
        try {
            return Double.parseDouble(query.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw badRequest(name + " must be a number");
        }
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private User existing(String email) {
        User u = usersByEmail.get(key(email));
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return u;
    }

    private void applyProfile(User u, JsonObject b) {
        if (b.has("first_name")) u.firstName = str(b, "first_name");
        if (b.has("last_name")) u.lastName = str(b, "last_name");
        if (b.has("username")) u.username = str(b, "username");
        if (b.has("company_name")) u.companyName = str(b, "company_name");
        String mobile = first(b, "mobile", "phone");
        if (mobile != null) u.mobile = mobile;
        String fullName = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        u.fullName = fullName.isEmpty() ? null : fullName;
        if (b.has("address_line1")) {
            Address a = new Address();
            a.type = "Shipping";
            a.name = u.fullName;
            a.line1 = str(b, "address_line1");
            a.line2 = str(b, "address_line2");
            a.postalCode = str(b, "postal_code");
            a.city = str(b, "city");
            a.state = str(b, "state");
            a.country = str(b, "country");
            u.addresses = new ArrayList<>(List.of(a));
        }
    }

    private void setPassword(User u, String password) {
        u.salt = new byte[16];
        RANDOM.nextBytes(u.salt);
        u.passwordHash = hash(password, u.salt);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSession(User u) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) token.append(String.format("%02x", x));
        sessions.put(token.toString(), u);
        return token.toString();
    }

    private String startVerification(User u, boolean signIn) {
        String verificationKey = newId();
        Verification v = new Verification(u, signIn);
        verifications.put(verificationKey, v);
        sendCode(v);
        return verificationKey;
    }

    /** A new code of the config's otp_length digits, "sent" by SMS to the user's phone. */
    private void sendCode(Verification v) {
        v.code = digits(v.user.mfaConfig.has("otp_length") ? v.user.mfaConfig.get("otp_length").getAsInt() : 6);
        lastSmsCodes.put(key(v.user.email), v.code);
    }

    private Verification verification(JsonObject b) {
        Verification v = verifications.get(str(b, "verification_key"));
        if (v == null) throw notFound("unknown verification_key");
        return v;
    }

    private Verification checkCode(JsonObject b) {
        Verification v = verification(b);
        if (!v.code.equals(str(b, "verification_code"))) throw unauthorized("wrong verification code");
        verifications.remove(str(b, "verification_key"));
        return v;
    }

    private static Pass newPass(PassProduct product) {
        Pass pass = new Pass();
        pass.labelName = pass.productLabelName = product.labelName;
        pass.productUuid = product.uuid;
        pass.allowedUses = pass.remainingUses = product.allowedUses;
        pass.activeDuration = product.activeDuration;
        pass.sendTicketToUserEnabled = product.sendTicketToUserEnabled;
        pass.forFareMedia = product.forFareMedia;
        pass.riderTypes = product.riderTypes;
        pass.issuer = Map.of("user_uuid", product.organizationUuid);
        pass.expiresMillis = System.currentTimeMillis() + product.validSeconds * 1000;
        pass.expirationDate = serverTime(new Date(pass.expiresMillis));
        if (product.origin != null || product.destination != null) {
            pass.filterAttributes = map("itinerary", map("origin", stop(product.origin), "destination", stop(product.destination)));
        }
        return pass;
    }

    /** An end of an itinerary as a pass names it: the filter value's uuid and its name. */
    private static Map<String, Object> stop(FilterValue value) {
        return value == null ? null : map("uuid", value.uuid, "short_name", Map.of("en", value.value), "long_name", Map.of("en", value.value));
    }

    private PassProduct passProduct(String uuid) {
        PassProduct product = passProducts.get(uuid);
        if (product == null) throw notFound("no product " + uuid);
        return product;
    }

    /** The user's pass of this uuid; one kept on a device other than osi can't be used from here. */
    private static Pass userPass(User u, String uuid, String osi) {
        for (Pass p : u.passes) {
            if (!p.uuid.equals(uuid)) continue;
            if (osi != null && !p.lockedToDevice.isEmpty() && !p.lockedToDevice.equals(osi)) {
                throw new ApiError(403, 403, "The pass " + p.labelName + " is saved to another device");
            }
            return p;
        }
        throw notFound("no pass " + uuid);
    }

    /** The passes as the device osi sees them: locked_reason 1 on those kept on another device. */
    private static List<JsonObject> views(List<Pass> passes, String osi) {
        List<JsonObject> views = new ArrayList<>();
        for (Pass p : passes) {
            JsonObject view = GSON.toJsonTree(p).getAsJsonObject();
            view.addProperty("locked_reason", !p.lockedToDevice.isEmpty() && !p.lockedToDevice.equals(osi) ? 1 : 0);
            views.add(view);
        }
        return views;
    }

    private static FareMedium fareMedium(User u, String uuid) {
        for (FareMedium fm : u.fareMedia) {
            if (fm.uuid.equals(uuid)) return fm;
        }
        throw notFound("no fare medium " + uuid);
    }

    private static FareMedium usable(FareMedium fm) {
        if (fm.state == 2) throw badRequest("fare medium " + fm.uuid + " is blocked");
        return fm;
    }

    private static Fare fare(FareMedium fm, String uuid) {
        for (Fare fare : fm.fares) {
            if (fare.uuid.equals(uuid)) return fare;
        }
        throw notFound("no pass " + uuid + " on fare medium " + fm.uuid);
    }

    private static Wallet wallet(User u, String uuid) {
        Wallet wallet = find(u.wallets, uuid);
        if (wallet == null) throw notFound("no wallet " + uuid);
        return wallet;
    }

    private static <T extends PaymentMethod> T find(List<T> methods, String id) {
        for (T m : methods) {
            if (m.id().equals(id)) return m;
        }
        return null;
    }

    private static List<PaymentMethod> allMethods(User u) {
        List<PaymentMethod> all = new ArrayList<>(u.cards);
        all.addAll(u.payPalAccounts);
        all.addAll(u.wallets);
        return all;
    }

    /** The first payment method a user adds becomes the default. */
    private Object added(User u, PaymentMethod m) {
        if (allMethods(u).size() == 1) m.isDefault = true;
        return paymentMethods(u);
    }

    /** When the default goes, the first one left takes its place. */
    private Object removed(User u, PaymentMethod m) {
        List<PaymentMethod> left = allMethods(u);
        if (m.isDefault && !left.isEmpty()) left.get(0).isDefault = true;
        return paymentMethods(u);
    }

    // ---- voucher redeem, subscriptions and the purchase history ----

    /** An order of a user as the purchase history and the receipt show it; amounts in cents. */
    public static final class OrderRecord {
        public String uuid = newId(), referenceNumber = digits(4) + "-" + digits(6);
        public String paymentStatus = "PAYMENTS_COMPLETE", paymentType = "CARD", timePurchased;
        public int total, originalTotal, totalOrderDiscount, refund;
        public final List<Map<String, Object>> orderItems = new ArrayList<>();
        public final List<Map<String, Object>> payments = new ArrayList<>();
        public Map<String, Object> fareMediumReceipt;
        transient long sequence;
    }

    /** A subscription (with a fare medium's id: that fare medium's pass auto-renewal). */
    public static final class Subscription {
        public String subscriptionUuid = newId();
        public String productName;
        transient String fareMediumId;
    }

    private final Map<String, String> voucherProducts = new HashMap<>();
    private final Map<User, List<OrderRecord>> userOrders = new HashMap<>();
    private final Map<User, List<Subscription>> userSubscriptions = new HashMap<>();
    private long orderSequence;

    /** Hook: a voucher code that redeems for one pass of the product. */
    public synchronized void addVoucher(String code, String productUuid) {
        passProduct(productUuid);
        voucherProducts.put(code, productUuid);
    }

    /** Hook: an order of quantity passes of the product, paid with paymentType, as a purchase makes it; returns it. */
    public synchronized OrderRecord addOrder(String email, String productUuid, int quantity, String paymentType) {
        User u = existing(email);
        PassProduct product = passProduct(productUuid);
        List<Pass> passes = new ArrayList<>();
        for (int i = 0; i < quantity; i++) passes.add(newPass(product));
        // an INCOMM order's passes come once it is paid at a retailer
        if (!"INCOMM".equals(paymentType)) u.passes.addAll(passes);
        return recordOrder(u, null, paymentType, passes);
    }

    /** Hook: the InComm order (with the barcode it is paid by) of the user's order with this uuid. */
    public synchronized IncommOrder incommOrder(String email, String orderUuid) { return existing(email).incommOrders.get(orderUuid); }

    /** Hook: the user's orders, newest first. */
    public synchronized List<OrderRecord> orders(String email) { return sortedOrders(existing(email)); }

    /** Hook: a subscription of the user with this email, of a fare medium when fareMediumId is set; returns it. */
    public synchronized Subscription addSubscription(String email, String productName, String fareMediumId) {
        Subscription subscription = new Subscription();
        subscription.productName = productName;
        subscription.fareMediumId = fareMediumId;
        userSubscriptions.computeIfAbsent(existing(email), k -> new ArrayList<>()).add(subscription);
        return subscription;
    }

    /** Hook: the user's subscriptions that are still on. */
    public synchronized List<Subscription> subscriptions(String email) {
        return new ArrayList<>(userSubscriptions.getOrDefault(existing(email), List.of()));
    }

    /**
     * Records an order of these passes (each at its product's sale price) under the given uuid (a new
     * one when null): the passes name it, and it is in the user's purchase history. An INCOMM order
     * is pending, with its barcode.
     */
    synchronized OrderRecord recordOrder(User u, String uuid, String paymentType, List<Pass> passes) {
        OrderRecord order = new OrderRecord();
        order.paymentType = paymentType;
        if (uuid != null) order.uuid = uuid;
        if ("INCOMM".equals(paymentType)) {
            // paid in cash at a retailer later: pending until then, with the barcode to pay it by
            IncommOrder incomm = new IncommOrder();
            if (uuid != null) incomm.uuid = uuid;
            u.incommOrders.put(incomm.uuid, incomm);
            order.uuid = incomm.uuid;
            order.paymentStatus = "PAYMENTS_PENDING";
        }
        order.timePurchased = serverTime(new Date());
        order.sequence = ++orderSequence;
        for (Pass pass : passes) {
            PassProduct product = passProduct(pass.productUuid);
            int price = product.salePrice == null ? 0 : product.salePrice;
            order.total += price;
            order.orderItems.add(map("uuid", newId(), "name", product.labelName, "translated_label_name", product.labelName,
                    "total", price, "time_purchased", order.timePurchased,
                    "product", map("uuid", product.uuid, "label_name", product.labelName, "organization_uuid", product.organizationUuid)));
            pass.orderItem = new LinkedHashMap<>(Map.of("order_uuid", order.uuid, "order_time_purchased", order.timePurchased,
                    "price", String.valueOf(price)));
        }
        order.originalTotal = order.total;
        order.payments.add(map("amount", order.total));
        u.orders.put(order.uuid, passes.isEmpty() ? "" : passes.get(0).labelName);
        userOrders.computeIfAbsent(u, k -> new ArrayList<>()).add(order);
        return order;
    }

    private List<OrderRecord> sortedOrders(User u) {
        List<OrderRecord> orders = new ArrayList<>(userOrders.getOrDefault(u, List.of()));
        orders.sort((a, b) -> Long.compare(b.sequence, a.sequence));
        return orders;
    }

    /** Body: order_type, voucher_code, save_to_device (then the passes are kept on the device osi). */
    synchronized Object redeemVoucherOrder(User u, Map<String, String> query, JsonObject b) {
        String productUuid = voucherProducts.get(String.valueOf(str(b, "voucher_code")));
        if (productUuid == null) throw new ApiError(400, 66704, "The voucher code is not valid");
        boolean toDevice = b.has("save_to_device") && b.get("save_to_device").getAsBoolean();
        String osi = query.get("osi");
        if (toDevice && (osi == null || osi.isEmpty())) throw badRequest("osi is required");
        voucherProducts.remove(str(b, "voucher_code"));
        Pass pass = newPass(passProduct(productUuid));
        if (toDevice) pass.lockedToDevice = osi;
        u.passes.add(pass);
        recordOrder(u, null, "VOUCHER", List.of(pass));
        return map("success", true, "passes", views(List.of(pass), osi));
    }

    /** Query: per_page, page (from 1), sort_by time_purchased, order DESC or ASC. */
    synchronized Object orderHistory(User u, Map<String, String> query) {
        List<OrderRecord> orders = sortedOrders(u);
        if ("ASC".equalsIgnoreCase(query.get("order"))) Collections.reverse(orders);
        int perPage = (int) number(query, "per_page"), page = (int) number(query, "page");
        if (perPage < 1 || page < 1) throw badRequest("per_page and page start at 1");
        int from = Math.min((page - 1) * perPage, orders.size()), to = Math.min(from + perPage, orders.size());
        return map("orders", orders.subList(from, to), "total_count", orders.size(),
                "pagination", map("page", page, "next", to < orders.size() ? String.valueOf(page + 1) : null));
    }

    /** Query: faremedia_id for that fare medium's auto-renewals; without it, all the user's subscriptions. */
    synchronized Object subscriptions(User u, Map<String, String> query) {
        String fareMediumId = query.get("faremedia_id");
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : userSubscriptions.getOrDefault(u, List.of())) {
            if (fareMediumId == null || fareMediumId.equals(s.fareMediumId)) list.add(s);
        }
        return map("subscriptions", list);
    }

    /** Body: create_subscription false ends the subscription; faremedia_id, when sent, must be its fare medium's. */
    synchronized Object updateSubscription(User u, String subscriptionUuid, JsonObject b) {
        List<Subscription> list = userSubscriptions.getOrDefault(u, new ArrayList<>());
        Subscription subscription = list.stream().filter(s -> s.subscriptionUuid.equals(subscriptionUuid)).findFirst()
                .orElseThrow(() -> notFound("no subscription " + subscriptionUuid));
        String fareMediumId = str(b, "faremedia_id");
        if (fareMediumId != null && !fareMediumId.equals(subscription.fareMediumId)) throw badRequest("not an auto-renewal of fare medium " + fareMediumId);
        if (b.has("create_subscription") && !b.get("create_subscription").getAsBoolean()) list.remove(subscription);
        return success();
    }

    // ---- cards: rider categories, new virtual cards, linked physical cards, card history ----

    /** A rider category a card can have; fare_media_id names it. */
    public static final class FareCategory {
        public String fareCategoryName, fareMediaId;
        public boolean isDefault;
    }

    /** One entry of a card's history; amount and balance (after it) in cents. */
    public static final class CardTransaction {
        public String transactionId = newId(), time, description, transactionType, location;
        public Integer amount, balance;
    }

    private static final int TRANSACTIONS_PER_PAGE = 10;
    private final List<FareCategory> fareCategories = new ArrayList<>(List.of(
            fareCategory("Adult", "1", true), fareCategory("Reduced fare", "2", false)));
    /** Physical cards the organization has issued: printed number to security code. */
    private final Map<String, String> physicalCards = new HashMap<>();

    private static FareCategory fareCategory(String name, String id, boolean isDefault) {
        FareCategory category = new FareCategory();
        category.fareCategoryName = name;
        category.fareMediaId = id;
        category.isDefault = isDefault;
        return category;
    }

    // ---- unattached passes and pass moves: rider types of products, categories of cards ----

    /** Hook: the product's passes are for fare media, for the riders of these fare categories (fare_media_id). */
    public synchronized void setRiderTypes(String productUuid, String... fareCategoryIds) {
        PassProduct product = passProduct(productUuid);
        product.forFareMedia = true;
        product.riderTypes = new ArrayList<>();
        for (String id : fareCategoryIds) product.riderTypes.add(Map.of("name", fareCategory(id).fareCategoryName, "id", id));
    }

    /** The rider category with this fare_media_id. */
    public synchronized FareCategory fareCategory(String fareMediaId) {
        for (FareCategory category : fareCategories) {
            if (category.fareMediaId.equals(fareMediaId)) return category;
        }
        throw notFound("no fare category " + fareMediaId);
    }

    /** The user's cards, as the server keeps them. */
    public synchronized List<FareMedium> fareMedia(String email) { return new ArrayList<>(existing(email).fareMedia); }

    /** A physical card that a rider can link with its printed number and security code. */
    public synchronized void addPhysicalCard(String printedCardNumber, String securityCode) {
        physicalCards.put(printedCardNumber, securityCode);
    }

    /** A ride or load on the card: its amount (cents, negative for a fare) moves the balance. */
    public synchronized CardTransaction addTransaction(String fareMediumUuid, String description, String type, String location, int amountCents) {
        for (User u : usersByEmail.values()) {
            for (FareMedium fm : u.fareMedia) {
                if (!fm.uuid.equals(fareMediumUuid)) continue;
                fm.postTaxBalance += amountCents;
                fm.refresh();
                CardTransaction t = new CardTransaction();
                t.time = serverTime(new Date());
                t.description = description;
                t.transactionType = type;
                t.location = location;
                t.amount = amountCents;
                t.balance = fm.storedValue;
                fm.transactions.add(t);
                return t;
            }
        }
        throw new IllegalArgumentException("no fare medium " + fareMediumUuid);
    }

    synchronized Object fareCategories() { return map("fare_categories", fareCategories); }

    /** Body: fare_media_id (a rider category) and nickname; the user gets a new virtual card. */
    synchronized Object createVirtualCard(User u, JsonObject b) {
        FareCategory category = null;
        for (FareCategory c : fareCategories) {
            if (c.fareMediaId.equals(str(b, "fare_media_id"))) category = c;
        }
        if (category == null) throw badRequest("unknown fare category " + str(b, "fare_media_id"));
        FareMedium fm = new FareMedium();
        fm.nickname = str(b, "nickname");
        fm.virtual = true;
        fm.remainingTransferCount = 3;
        fm.fareCategory = category;
        fm.refresh();
        u.fareMedia.add(fm);
        return map("fare_medium", fm);
    }

    /** Body: printed_card_number, security_code and nickname of an issued physical card no one has linked. */
    synchronized Object linkExistingCard(User u, JsonObject b) {
        String number = str(b, "printed_card_number");
        String code = physicalCards.get(number);
        if (code == null || !code.equals(str(b, "security_code"))) throw badRequest("The card number or security code is not valid");
        for (User other : usersByEmail.values()) {
            for (FareMedium linked : other.fareMedia) {
                if (number.equals(linked.printedCardNumber)) throw badRequest("This card is already linked to an account");
            }
        }
        FareMedium fm = new FareMedium();
        fm.printedCardNumber = number;
        fm.nickname = str(b, "nickname");
        fm.fareCategory = fareCategories.get(0);
        fm.refresh();
        u.fareMedia.add(fm);
        return map("fare_medium", fm);
    }

    /** Query page_index (from 0): that page of the card's history, newest first. */
    synchronized Object transactions(User u, String fareMediumId, Map<String, String> query) {
        FareMedium fm = null;
        for (FareMedium candidate : u.fareMedia) {
            if (candidate.fareMediumId.equals(fareMediumId)) fm = candidate;
        }
        if (fm == null) throw notFound("no fare medium " + fareMediumId);
        int page = Integer.parseInt(query.getOrDefault("page_index", "0"));
        List<CardTransaction> newestFirst = new ArrayList<>(fm.transactions);
        java.util.Collections.reverse(newestFirst);
        int from = Math.min(page * TRANSACTIONS_PER_PAGE, newestFirst.size());
        return map("transactions", newestFirst.subList(from, Math.min(from + TRANSACTIONS_PER_PAGE, newestFirst.size())));
    }

    // ---- fare capping: the organization's fare caps, each account's progress counted from its passes ----

    /** Once targetQuantity passes of the product are first used between cycleStart and cycleEnd, the rest of the cycle is free. */
    static final class AccountFareCap {
        String organizationName, type, description, productUuid;
        int targetQuantity;
        Date cycleStart, cycleEnd;
        List<String> moreInfo;
    }

    private final List<AccountFareCap> accountFareCaps = new ArrayList<>();

    public synchronized void addAccountFareCap(String organizationName, String type, String description, String productUuid,
                                               int targetQuantity, Date cycleStart, Date cycleEnd, String... moreInfo) {
        AccountFareCap cap = new AccountFareCap();
        cap.organizationName = organizationName;
        cap.type = type;
        cap.description = description;
        cap.productUuid = passProduct(productUuid).uuid;
        cap.targetQuantity = targetQuantity;
        cap.cycleStart = cycleStart;
        cap.cycleEnd = cycleEnd;
        cap.moreInfo = Arrays.asList(moreInfo);
        accountFareCaps.add(cap);
    }

    /** Hook: the user with this email uses these passes now, as activating them in the app does. */
    public synchronized void usePasses(String email, String... passUuids) {
        JsonArray uuids = new JsonArray();
        for (String uuid : passUuids) uuids.add(uuid);
        JsonObject body = new JsonObject();
        body.add("pass_uuids", uuids);
        activatePasses(existing(email), body);
    }

    /** Each fare cap with how many passes of its product the user first used in its cycle. */
    synchronized Object accountFareCaps(User u) {
        List<Map<String, Object>> caps = new ArrayList<>();
        for (AccountFareCap cap : accountFareCaps) {
            int used = 0;
            for (Pass p : u.passes) {
                boolean inCycle = p.firstUseMillis >= cap.cycleStart.getTime() && p.firstUseMillis < cap.cycleEnd.getTime();
                if (cap.productUuid.equals(p.productUuid) && inCycle) used++;
            }
            caps.add(map("organization_name", cap.organizationName, "type", cap.type, "current_quantity", used,
                    "target_quantity", cap.targetQuantity, "description", cap.description, "cycle_start_time", serverTime(cap.cycleStart),
                    "cycle_end_time", serverTime(cap.cycleEnd), "more_info", cap.moreInfo));
        }
        return caps;
    }
}
