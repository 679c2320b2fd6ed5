// Stand-in for the app's backend server: the data a person starts with when trying the app by hand
// (the start command and BackendServer.main); tests start from an empty state. README lists it.
package backend;

import com.google.gson.JsonObject;

public final class Seed {

    public static final String EMAIL = "rider@example.com";
    public static final String PASSWORD = "rider-pass-1";

    private Seed() {}

    /**
     * A verified rider with a card, a wallet, a pass and a transit card; the store's products; a voucher; the payment kinds
     * the organization accepts; its security questions.
     */
    public static BackendState into(BackendState state) {
        JsonObject rider = new JsonObject();
        rider.addProperty("email", EMAIL);
        rider.addProperty("password", PASSWORD);
        rider.addProperty("first_name", "Robin");
        rider.addProperty("last_name", "Rider");
        state.register(rider);
        state.markEmailVerified(EMAIL);

        BackendState.StoreFilter mode = state.addStoreFilter("mode", "Mode", null, "Bus", "Rail");
        mode.type = "category";
        BackendState.PassProduct day = product(state, "Day pass", 24 * 3600, 500, mode.values.get(0).uuid);
        product(state, "Week pass", 7 * 24 * 3600, 2000, mode.values.get(0).uuid);
        product(state, "Rail day pass", 24 * 3600, 800, mode.values.get(1).uuid);
        state.addVoucher("DAY12345", day.uuid);

        state.issuePass(EMAIL, day.uuid);
        state.addCard(EMAIL, "Visa", "4242");
        state.addWallet(EMAIL, "Travel wallet", 1000);
        state.issueFareMedium(EMAIL, "Commute card", 500, true);
        state.setAcceptedPayments(null, "visa", "mastercard", "americanexpress", "discover", "dinersclub", "jcb", "unionpay",
                "paypal", "walletpay", "incomm");
        state.setSecurityQuestionDisplayLimit(2);
        for (String question : new String[] {"Your first school?", "Your first pet?", "Your mother's town?"}) state.addSecurityQuestion(question);
        state.postNotification(EMAIL, "Welcome", "Your account is ready", "Buy a pass from the store to start riding.", null);
        return state;
    }

    private static BackendState.PassProduct product(BackendState state, String name, long activeSeconds, int priceCents, String filterValue) {
        BackendState.PassProduct product = state.addPassProduct(name, 0, activeSeconds);
        product.salePrice = priceCents;
        product.storeFilterValues.add(filterValue);
        return product;
    }
}
