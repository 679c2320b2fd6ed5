package co.tallato.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.octa.tallato.R;

import co.tallato.data.net.AccountRestApi;
import co.tallato.di.modules.ApiModule;
import co.tallato.di.modules.NetworkModule;
import co.tallato.domain.model.common.ApiResponse;
import co.tallato.domain.model.common.api_response_data.UserProfileData;
import co.tallato.sdk.model.common.User;
import co.tallato.sdk.model.config.Conf;
import co.tallato.sdk.model.config.NativeV3Configuration;
import co.tallato.sdk.network_impl.BMNetwork;
import co.tallato.sdk.passcache.PassCacheManager;
import co.tallato.sdk.serializers.NativeV3ConfigSerializer;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's session with the server: who is signed in and the details each call sends.
 */
public class TallatoSDK {
    static final String PREFERENCES = "TallatoSDK";
    private static final String KEY_OSI = "osi";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    /** The token of a session still to be ended on the server (see setAwaitingLogout). */
    private static final String KEY_AWAITING_LOGOUT_TOKEN = "awaiting_logout_token";
    private static final String KEY_FIRST_OPEN = "first_open_time";
    private static final String KEY_SECURITY_QUESTIONS_UPDATED = "security_questions_updated";
    private static final String KEY_ORIGIN = "schedules_origin";
    private static final String KEY_DESTINATION = "schedules_destination";

    /** Sent when the session has ended on the device (the delete-account screens wait for it). */
    private static final String ACTION_LOGOUT = "LOGOUT";
    /** Sent when the server has answered the logout, or could not be reached (the settings screen waits for it). */
    private static final String ACTION_LOGOUT_API_CALL_COMPLETED = "ACTION_LOGOUT_API_CALL_COMPLETED";

    private static final Gson gson = new Gson();

    private static Context context;
    private static AccountRestApi accountRestApi;

    /** Called once by the Application before any other use. */
    public static void init(Application application) {
        context = application;
        NetworkModule networkModule = new NetworkModule();
        accountRestApi = new ApiModule().provideAccountRestApi(
                networkModule.provideRetrofit(application, networkModule.provideOkHttpClient()));
        if (!preferences().contains(KEY_FIRST_OPEN)) {
            preferences().edit().putLong(KEY_FIRST_OPEN, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Starts the session of the OAuth token the sign-in gave: later calls carry it, and the
     * answer is the signed-in user's profile, which is also stored (SDKUtility.getUserInfo()).
     */
    public static Observable<ApiResponse<UserProfileData>> doLogin(String oauthToken) {
        String awaitingToken = preferences().getString(KEY_AWAITING_LOGOUT_TOKEN, null);
        preferences().edit().putString(KEY_AUTH_TOKEN, oauthToken).remove(KEY_AWAITING_LOGOUT_TOKEN).apply();
        if (awaitingToken != null && !awaitingToken.equals(oauthToken)) {
            accountRestApi.logout("Bearer " + awaitingToken)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> { }, error -> { });
        }
        return accountRestApi.getUser().doOnNext(response -> storeUser(response.getData()));
    }

    /** Stores the profile's user, with the enrollment status that comes beside it (0 when absent). */
    private static User storeUser(UserProfileData profile) {
        User user = profile.getUser();
        user.setMfaEnrollmentStatus(profile.getMfaEnrollmentStatus() == null ? 0 : profile.getMfaEnrollmentStatus());
        UserInfoDatabaseManager.getInstance(context).saveUser(user);
        return user;
    }

    static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Whether a session was started (doLogin) and not ended since. */
    public static boolean isLoggedIn() {
        return SDKUtility.getAuthToken() != null;
    }

    /**
     * Ends the session: on the device at once (token, stored user, pass cache; then the "LOGOUT"
     * broadcast), and on the server in the background (then ACTION_LOGOUT_API_CALL_COMPLETED).
     * When the server can't be reached, the session is left awaiting logout, and the next logout
     * (at the latest the next start) ends it on the server.
     *
     * @param callerContext not needed: the session belongs to the application
     */
    public static void logout(Context callerContext) {
        String token = SDKUtility.getAuthToken();
        if (token == null) {
            token = preferences().getString(KEY_AWAITING_LOGOUT_TOKEN, null);
        }
        preferences().edit()
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_AWAITING_LOGOUT_TOKEN)
                .remove(KEY_SECURITY_QUESTIONS_UPDATED)
                .apply();
        UserInfoDatabaseManager.getInstance(context).deleteUser();
        PassCacheManager.get().evictAll();
        broadcast(ACTION_LOGOUT);

        if (token == null) {
            broadcast(ACTION_LOGOUT_API_CALL_COMPLETED);
            return;
        }
        final String endedToken = token;
        accountRestApi.logout("Bearer " + endedToken)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> broadcast(ACTION_LOGOUT_API_CALL_COMPLETED), error -> {
                    if (error instanceof IOException) {
                        preferences().edit().putString(KEY_AWAITING_LOGOUT_TOKEN, endedToken).apply();
                    }
                    broadcast(ACTION_LOGOUT_API_CALL_COMPLETED);
                });
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Marks the current session to be ended by the next logout, even after a restart (the splash
     * screen logs out when isAwaitingLogout).
     */
    public static void setAwaitingLogout(Context callerContext) {
        preferences().edit().putString(KEY_AWAITING_LOGOUT_TOKEN, SDKUtility.getAuthToken()).apply();
    }

    public static boolean isAwaitingLogout(Context callerContext) {
        return preferences().getString(KEY_AWAITING_LOGOUT_TOKEN, null) != null;
    }

    /**
     * Reloads the signed-in user from the server and stores it. A failed reload keeps the stored
     * user and ends the observable without an error; BMNetwork.cancelGetUser() stops it.
     */
    public static Observable<User> updateUserInfoDatabase() {
        return accountRestApi.getUser()
                .takeUntil(BMNetwork.getUserCancellations)
                .subscribeOn(Schedulers.io())
                .map(response -> storeUser(response.getData()))
                .onErrorResumeNext(Observable.empty());
    }

    public static Gson getGson() {
        return gson;
    }

    /** Messages for the app's own result codes. */
    public static class ResponseCode {
        /** The code of an action that needs the server while the device is offline. */
        private static final int OFFLINE = 128;

        public static String getResultMessage(int code) {
            switch (code) {
                case OFFLINE:
                    return context.getString(R.string.network_connectivity_error_message);
                default:
                    return context.getString(R.string.something_went_wrong);
            }
        }
    }

    public static class SDKUtility {

        /** This installation's identifier, made on first use. */
        public static String getDeviceOsi() {
            String osi = preferences().getString(KEY_OSI, null);
            if (osi == null) {
                osi = UUID.randomUUID().toString();
                preferences().edit().putString(KEY_OSI, osi).apply();
            }
            return osi;
        }

        public static String getAppVersion() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public static String getClientId() {
            return context.getString(R.string.client_id);
        }

        public static String getAuthToken() {
            return preferences().getString(KEY_AUTH_TOKEN, null);
        }

        /** The signed-in user as last stored (at sign-in or a refresh), or null. */
        public static User getUserInfo() {
            return UserInfoDatabaseManager.getInstance(context).getUserFromDB();
        }

        /** The account server's address; web menu items' links are relative to it. */
        public static String getBaseAccountUrl() {
            return context.getString(R.string.api_base_url);
        }

        /** When the app was first started on this device, in milliseconds since the epoch. */
        public static long getFirstOpenTimeStamp() {
            return preferences().getLong(KEY_FIRST_OPEN, 0);
        }

        /** Whether the signed-in user has set security questions on this device; cleared by logout. */
        public static void setIsUserUpdatedSecurityQuestions(boolean updated) {
            preferences().edit().putBoolean(KEY_SECURITY_QUESTIONS_UPDATED, updated).apply();
        }

        public static boolean getIsUserUpdatedSecurityQuestions() {
            return preferences().getBoolean(KEY_SECURITY_QUESTIONS_UPDATED, false);
        }

        /** The schedules screen's origin stop id, kept while the screen is paused; "" when none. */
        public static String getorigin() {
            return preferences().getString(KEY_ORIGIN, "");
        }

        public static void setorigin(String stopId) {
            preferences().edit().putString(KEY_ORIGIN, stopId).apply();
        }

        /** The schedules screen's destination stop id, kept while the screen is paused; "" when none. */
        public static String getdestination() {
            return preferences().getString(KEY_DESTINATION, "");
        }

        public static void setDestination(String stopId) {
            preferences().edit().putString(KEY_DESTINATION, stopId).apply();
        }

        /**
         * A duration for display: "1 h 5 min", "45 min", with seconds "45 min 30 s".
         */
        public static String getElapsedTime(Long millis, Boolean withSeconds) {
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
            StringBuilder text = new StringBuilder();
            if (hours > 0) {
                text.append(String.format(Locale.getDefault(), "%d h ", hours));
            }
            text.append(String.format(Locale.getDefault(), "%d min", minutes));
            if (withSeconds) {
                text.append(String.format(Locale.getDefault(), " %d s", seconds));
            }
            return text.toString();
        }

        private static Conf conf;

        /** The organization's configuration, which ships with the app as assets/conf.json; read once. */
        public static Conf getConf() {
            if (conf == null) {
                try (Reader reader = new InputStreamReader(context.getAssets().open("conf.json"), StandardCharsets.UTF_8)) {
                    conf = new GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .registerTypeHierarchyAdapter(NativeV3Configuration.class, new NativeV3ConfigSerializer())
                            .create()
                            .fromJson(reader, Conf.class);
                } catch (IOException e) {
                    throw new IllegalStateException("assets/conf.json can't be read", e);
                }
            }
            return conf;
        }
    }
}
