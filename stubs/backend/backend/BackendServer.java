// Stand-in for the app's backend server, used by tests and the start command: its HTTP routing.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend: an HTTP server on 127.0.0.1 that serves the routes of the app's Retrofit
 * interfaces (data/net) from a {@link BackendState}. Every answer is the envelope
 * {"errors": [...], "server_time": .., "data": ..}; a failure has an HTTP error status and one
 * error {"code", "message"}.
 */
public final class BackendServer {

    /** Writes the envelope, keeping "data": null and leaving "=" and "&" in URLs as they are. */
    private static final Gson ENVELOPE = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What a route does with a call; what it returns becomes the envelope's data. */
    private interface Handler {
        Object handle(Call call);
    }

    /** One request: path parameters, query, JSON body, bearer token and, on signed-in routes, the user. */
    private static final class Call {
        final Map<String, String> path;
        final Map<String, String> query;
        final JsonObject body;
        final String token;
        BackendState.User user;

        Call(Map<String, String> path, Map<String, String> query, JsonObject body, String token) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }
    }

    /** A method and a path pattern whose {name} segments match any segment. */
    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String pattern, boolean signedIn, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.signedIn = signedIn;
            this.handler = handler;
        }

        /** The path parameters when the request matches, else null. */
        Map<String, String> match(String method, String[] segments) {
            if (!this.method.equals(method) || pattern.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final HttpServer http;
    private final BackendState state;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(HttpServer http, BackendState state) {
        this.http = http;
        this.state = state;
        addRoutes();
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static BackendServer start(int port) {
        return start(port, new BackendState());
    }

    /** Starts a server on the state of one that was stopped, as a server back from an outage. */
    public static BackendServer start(int port, BackendState state) {
        // Without TCP_NODELAY every answer on a kept-alive connection waits ~40 ms for a delayed ACK.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            BackendServer server = new BackendServer(
                    HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), state);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the stand-in with the seed data on the port given, or on 8089 (the app's api_base_url), until killed. */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Seed.into(new BackendState()));
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public BackendState state() {
        return state;
    }

    private void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private void user(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    private void addRoutes() {
        BackendState s = state;
        // accounts (CoroutineAccountApi, AccountRestApi, and the voucher of OvertureRestApi)
        open("POST", "v1/oauth/token", c -> s.signIn(c.body));
        user("DELETE", "v1/oauth/token", c -> s.signOut(c.token));
        open("POST", "v1/users", c -> s.register(c.body));
        open("POST", "v1/users/password_reset", c -> s.resetPassword(c.body));
        open("POST", "v1/mfa/sign_in", c -> s.signInMfa(c.body));
        open("POST", "v1/mfa/code/resend", c -> s.resendCode(c.body));
        open("POST", "v1/mfa/pin/validate", c -> s.validatePin(c.body));
        user("GET", "v1/users/me", c -> s.profile(c.user));
        user("PUT", "v1/users/me", c -> s.updateUser(c.user, c.body));
        user("POST", "v1/users/me/password", c -> s.changePassword(c.user, c.body));
        user("POST", "v1/users/me/pin", c -> s.changePin(c.user, c.body));
        user("POST", "v1/users/me/delete", c -> s.deleteAccount(c.user, c.body));
        user("GET", "v1/users/me/organizations", c -> s.organizations());
        user("POST", "v1/users/me/verification_email", c -> s.resendVerificationEmail(c.user));
        user("GET", "v1/users/me/mfa", c -> s.mfaConfig(c.user));
        user("PUT", "v1/users/me/mfa", c -> s.updateMfaConfig(c.user, c.body));
        user("POST", "v1/users/me/mfa/setup", c -> s.setupMfa(c.user, c.body));
        user("PUT", "v1/users/me/elerts_token", c -> s.updateElertsToken(c.user, c.body));
        user("POST", "v1/rewards/velocia/login", c -> s.velociaLogin(c.user, c.body));
        user("POST", "v1/vouchers", c -> s.redeemVoucher(c.user, c.body));
        user("GET", "v1/users/me/security_questions", c -> s.userSecurityQuestions(c.user));
        open("GET", "v1/security_questions", c -> s.allSecurityQuestions());
        user("PUT", "v1/users/me/security_questions", c -> s.updateSecurityQuestions(c.user, c.body));
        // fare media and passes
        user("GET", "v1/fare_media", c -> s.fareMedia(c.user, c.token, c.query, false));
        user("GET", "v1/fare_media/virtual", c -> s.fareMedia(c.user, c.token, c.query, true));
        user("PUT", "v1/fare_media/state", c -> s.updateFareMediumState(c.user, c.body));
        user("POST", "v1/fare_media/transfer_balance", c -> s.transferBalance(c.user, c.body));
        user("GET", "v1/fare_media/{fare_medium_uuid}/contents", c -> s.contents(c.user, c.path.get("fare_medium_uuid")));
        user("DELETE", "v1/fare_media/{fare_medium_uuid}", c -> s.removeFareMedium(c.user, c.path.get("fare_medium_uuid")));
        user("POST", "v1/fare_media/{fare_medium_uuid}/transfer_pass", c -> s.transferPass(c.user, c.path.get("fare_medium_uuid"), c.body));
        user("POST", "v1/fare_media/{fare_medium_uuid}/transfer", c -> s.transferVirtualCard(c.user, c.token, c.path.get("fare_medium_uuid")));
        user("GET", "v1/fare_media/{fare_medium_id}/fare_capping", c -> s.fareCapping(c.user, c.path.get("fare_medium_id")));
        // cards: rider categories, a new virtual card, linking a physical card, a card's history
        user("GET", "v1/fare_media/categories", c -> s.fareCategories());
        user("POST", "v1/fare_media/virtual", c -> s.createVirtualCard(c.user, c.body));
        user("POST", "v1/fare_media/link", c -> s.linkExistingCard(c.user, c.body));
        user("GET", "v1/fare_media/{fare_medium_id}/transactions", c -> s.transactions(c.user, c.path.get("fare_medium_id"), c.query));
        user("POST", "v1/passes/{pass_uuid}/activate", c -> s.activatePass(c.user, c.path.get("pass_uuid")));
        user("GET", "v1/autoload/config", c -> s.autoloadConfig());
        user("GET", "v1/passes", c -> s.userPasses(c.user, c.query));
        user("GET", "v1/passes/history", c -> s.passHistory(c.user, c.query));
        user("POST", "v1/passes/activate", c -> s.activatePasses(c.user, c.body));
        user("POST", "v1/passes/{pass_uuid}/transfer", c -> s.transferUserPass(c.user, c.path.get("pass_uuid"), c.body));
        user("POST", "v1/passes/{pass_uuid}/send", c -> s.sendPass(c.user, c.path.get("pass_uuid"), c.body));
        user("GET", "v1/passes/unattached", c -> s.unattachedPasses(c.user));
        user("POST", "v1/passes/attach", c -> s.attachPasses(c.user, c.body));
        user("POST", "v1/passes/credit", c -> s.creditPasses(c.user, c.query, c.body));
        user("POST", "v1/orders/{order_uuid}/receipt", c -> s.resendReceipt(c.user, c.path.get("order_uuid")));
        // payment methods and wallets
        user("GET", "v2/payment_methods", c -> s.paymentMethods(c.user));
        user("POST", "v1/payment_methods", c -> s.addCard(c.user, c.body));
        user("POST", "v2/payment_methods", c -> s.addCard(c.user, c.body));
        user("PUT", "v1/payment_methods/default", c -> s.setDefaultPaymentMethod(c.user, c.body));
        user("GET", "v1/payment_methods/accepted", c -> s.acceptedPayments(c.query.get("organization_uuid")));
        user("POST", "v1/payment_methods/paypal", c -> s.addPayPal(c.user, c.body));
        user("DELETE", "v1/payment_methods/paypal/{token}", c -> s.deletePayPal(c.user, c.path.get("token")));
        user("DELETE", "v1/payment_methods/{uuid}", c -> s.deletePaymentMethod(c.user, c.path.get("uuid")));
        user("POST", "v1/wallets", c -> s.createWallet(c.user, c.body));
        user("GET", "v1/wallets/load_money_config", c -> s.loadMoneyConfig(c.user, c.query));
        user("POST", "v1/wallets/autoload", c -> s.saveWalletAutoload(c.user, c.body, false));
        user("PUT", "v1/wallets/autoload", c -> s.saveWalletAutoload(c.user, c.body, true));
        user("GET", "v1/wallets/{wallet_uuid}/autoload", c -> s.walletAutoload(c.user, c.path.get("wallet_uuid")));
        user("DELETE", "v1/wallets/{wallet_uuid}/autoload", c -> s.deleteWalletAutoload(c.user, c.path.get("wallet_uuid")));
        // autoload: fare media's autoloads
        user("GET", "v1/fare_media/{fare_media_id}/autoload", c -> s.fareMediumAutoload(c.user, c.path.get("fare_media_id")));
        user("POST", "v1/fare_media/autoload", c -> s.saveFareMediumAutoload(c.user, c.body, false));
        user("PUT", "v1/fare_media/autoload", c -> s.saveFareMediumAutoload(c.user, c.body, true));
        user("DELETE", "v1/fare_media/{fare_media_id}/autoload", c -> s.deleteFareMediumAutoload(c.user, c.path.get("fare_media_id")));
        user("GET", "v1/incomm/retailers", c -> s.retailers(c.user, c.query));
        user("GET", "v1/incomm/orders/{order_uuid}/barcode", c -> s.incommBarcode(c.user, c.path.get("order_uuid")));
        // notifications and the account photo
        user("GET", "v1/notifications", c -> s.notifications(c.user));
        user("GET", "v1/users/me/photo", c -> s.userPhoto(c.user));
        user("POST", "v1/users/me/photo", c -> s.setUserPhoto(c.user, c.body));
        // notification settings, and app support (open: signed-out riders write too)
        user("GET", "v1/users/me/notification_settings", c -> s.notificationSettings(c.user));
        user("PUT", "v1/users/me/notification_settings", c -> s.updateNotificationSettings(c.user, c.body));
        open("POST", "v1/app_support", c -> s.appSupport(c.body));
        // store filters: the search is open, its signed-in filters shown only with a valid token
        open("POST", "v1/store/filters", c -> s.storeFilters(c.body, c.query.get("child_organization_uuid"), signedIn(c)));
        user("POST", "v1/store/filters/results", c -> s.storeFilters(c.body, null, true));
        open("POST", "v1/public/store/filters/results", c -> s.storeFilters(c.body, null, false));
        // the store's product search (BMNetwork.postEntityFilter), open, for a fare medium signed in
        open("POST", "v1/store/search", c -> s.searchProducts(c.body, signedIn(c) ? s.userForToken(c.token) : null));
        // the organization's agencies (select agency), open
        open("GET", "v1/agencies", c -> s.agencies());
        // payment methods: the PayPal client's token
        user("GET", "v1/payment_methods/paypal/client_token", c -> s.payPalClientToken(c.user));
        // orders: checkout creates, applies a promo code and pays
        user("POST", "v1/orders", c -> s.createOrder(c.user, c.body));
        user("POST", "v1/orders/{order_uuid}/promo_code", c -> s.applyPromoCode(c.user, c.path.get("order_uuid"), c.body));
        user("POST", "v1/orders/{order_uuid}/payments", c -> s.makePayment(c.user, c.path.get("order_uuid"), c.body));
        // voucher redeem, subscriptions and the purchase history
        user("POST", "v1/vouchers/redeem", c -> s.redeemVoucherOrder(c.user, c.query, c.body));
        user("GET", "v1/subscriptions", c -> s.subscriptions(c.user, c.query));
        user("PUT", "v1/subscriptions/{subscription_uuid}", c -> s.updateSubscription(c.user, c.path.get("subscription_uuid"), c.body));
        user("GET", "v1/orders", c -> s.orderHistory(c.user, c.query));
        // U-Pass: the institutions (paged from 0) and the eligibility check that puts a U-Pass on a card
        user("GET", "v1/upass/institutions", c -> s.institutions(c.query));
        user("POST", "v1/upass/eligibility", c -> s.verifyUPassEligibility(c.user, c.body));
        // fare capping: the account's fare caps
        user("GET", "v1/fare_capping", c -> s.accountFareCaps(c.user));
    }

    private boolean signedIn(Call c) {
        try {
            state.userForToken(c.token);
            return true;
        } catch (BackendState.ApiError e) {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/")) {
            accountPage(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().equals("/nmiform")) {
            nmiFormPage(exchange);
            return;
        }
        // schedules: the GTFS database file (not an envelope), open
        if (exchange.getRequestURI().getPath().equals("/v1/gtfs")) {
            byte[] database = state.gtfs.database();
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.sqlite3");
            exchange.sendResponseHeaders(200, database.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(database);
            }
            return;
        }
        int status = 200;
        JsonArray errors = new JsonArray();
        JsonElement data = JsonNull.INSTANCE;
        try {
            synchronized (state) {
                data = BackendState.GSON.toJsonTree(dispatch(exchange));
            }
        } catch (BackendState.ApiError e) {
            status = e.status;
            errors.add(error(e.code, e.getMessage()));
        } catch (JsonParseException | NumberFormatException | IllegalStateException | ClassCastException
                 | UnsupportedOperationException e) {
            status = 400;
            errors.add(error(400, "invalid input: " + e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            errors.add(error(500, e.toString()));
        }
        JsonObject envelope = new JsonObject();
        envelope.add("errors", errors);
        envelope.addProperty("server_time", BackendState.serverTime(new Date()));
        envelope.add("data", data);
        byte[] bytes = ENVELOPE.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the account web page: the app's web sign-in (MainActivity) opens the base address ----

    /**
     * GET shows the sign-in form; its POST (email and password, form-encoded) signs in and
     * redirects to the page's address with the session token in the fragment
     * ("#access_token=..."), or shows the form again with an error.
     */
    private void accountPage(HttpExchange exchange) throws IOException {
        String error = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = state.webSignIn(form.get("email"), form.get("password"));
            if (token != null) {
                exchange.getResponseHeaders().set("Location", "/#access_token=" + token);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            error = "<p>Wrong email or password</p>";
        }
        byte[] page = ("<!DOCTYPE html><html><body><h1>Sign in</h1>" + error
                + "<form method=\"post\" action=\"/\"><input type=\"email\" name=\"email\">"
                + "<input type=\"password\" name=\"password\"><button type=\"submit\">Sign in</button></form>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(error.isEmpty() ? 200 : 401, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    // ---- the NMI card form page: the app's NMI add-card screen opens it signed in ----

    /**
     * GET, signed in (the session's token in the Authorization header), shows the card form; its
     * POST (form-encoded: form_id, card_number, expiration_month, expiration_year, nickname) saves
     * the card and redirects to "/nmiform?result=success", or "?result=failure" when refused.
     * With a result it shows the outcome.
     */
    private void nmiFormPage(HttpExchange exchange) throws IOException {
        String html;
        int status = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Location", "/nmiform?result=" + (state.nmiSubmit(form) ? "success" : "failure"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String result = query(exchange.getRequestURI().getRawQuery()).get("result");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String formId = auth != null && auth.startsWith("Bearer ") ? state.nmiForm(auth.substring(7).trim()) : null;
        if (result != null) {
            html = "<h1>Card " + (result.equals("success") ? "added" : "not added") + "</h1>";
        } else if (formId == null) {
            status = 401;
            html = "<h1>Sign in to add a card</h1>";
        } else {
            html = "<h1>Add a card</h1><form method=\"post\" action=\"/nmiform\">"
                    + "<input type=\"hidden\" name=\"form_id\" value=\"" + formId + "\">"
                    + "<input name=\"card_number\"><input name=\"expiration_month\"><input name=\"expiration_year\">"
                    + "<input name=\"nickname\"><button type=\"submit\">Save</button></form>";
        }
        byte[] page = ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    private Object dispatch(HttpExchange exchange) {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String[] segments = Arrays.stream(path.split("/")).filter(p -> !p.isEmpty()).toArray(String[]::new);
        for (Route route : routes) {
            Map<String, String> params = route.match(method, segments);
            if (params == null) continue;
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Call call = new Call(params, query(exchange.getRequestURI().getRawQuery()), body(exchange),
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
            if (route.signedIn) call.user = state.userForToken(call.token);
            return route.handler.handle(call);
        }
        throw BackendState.notFound("no route " + method + " " + path);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The JSON object sent, or an empty one when nothing was sent. */
    private static JsonObject body(HttpExchange exchange) {
        String text;
        try {
            text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (text.trim().isEmpty()) return new JsonObject();
        JsonElement body = BackendState.GSON.fromJson(text, JsonElement.class);
        if (body == null || !body.isJsonObject()) throw BackendState.badRequest("the body must be a JSON object");
        return body.getAsJsonObject();
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }
}
