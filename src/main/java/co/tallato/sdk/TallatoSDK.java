package co.tallato.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.octa.tallato.R;

import co.tallato.data.net.AccountRestApi;
import co.tallato.di.modules.ApiModule;
import co.tallato.di.modules.NetworkModule;
import co.tallato.domain.model.common.ApiResponse;
import co.tallato.domain.model.common.api_response_data.UserProfileData;
import co.tallato.sdk.model.config.Conf;
import co.tallato.sdk.model.config.NativeV3Configuration;
import co.tallato.sdk.serializers.NativeV3ConfigSerializer;
import rx.Observable;

/**
 * The app's session with the server: who is signed in and the details each call sends.
 */
public class TallatoSDK {
    static final String PREFERENCES = "TallatoSDK";
    private static final String KEY_OSI = "osi";
    private static final String KEY_AUTH_TOKEN = "auth_token";

    private static Context context;
    private static AccountRestApi accountRestApi;

    /** Called once by the Application before any other use. */
    public static void init(Application application) {
        context = application;
        NetworkModule networkModule = new NetworkModule();
        accountRestApi = new ApiModule().provideAccountRestApi(
                networkModule.provideRetrofit(application, networkModule.provideOkHttpClient()));
    }

    /**
     * Starts the session of the OAuth token the sign-in gave: later calls carry it, and the
     * answer is the signed-in user's profile.
     */
    public static Observable<ApiResponse<UserProfileData>> doLogin(String oauthToken) {
        preferences().edit().putString(KEY_AUTH_TOKEN, oauthToken).apply();
        return accountRestApi.getUser();
    }

    static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Whether a session was started (doLogin) and not ended since. */
    public static boolean isLoggedIn() {
        return SDKUtility.getAuthToken() != null;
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
