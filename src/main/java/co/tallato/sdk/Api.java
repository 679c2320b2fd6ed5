/*
 * Groups small server helpers: a wrapper that parses a response body once and exposes its "errors"
 * array, conversions between Calendar and the server's UTC timestamp text, and a
 * network-connectivity check. The helpers keep no state between calls, and each date conversion
 * builds its own formatter, so no SimpleDateFormat instance is shared. A null input comes back as
 * null, or as false for the connectivity check, instead of throwing.
 */
package co.tallato.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Api {

    /**
     * A response body parsed as JSON. errors is its "errors" array, or null when it has none.
     */
    public static class JsonResponse {
        public final JSONObject json;
        public final JSONArray errors;

        public JsonResponse(String body) throws JSONException {
            json = new JSONObject(body);
            errors = json.optJSONArray("errors");
        }
    }

    public static class ApiUtility {
        /** The server's time format: ISO-8601 in UTC. */
        private static SimpleDateFormat serverFormat() {
            // The 'Z' is matched as a literal character, not read as an offset, so the zone set
            // below decides how the text is interpreted. Text without the three millisecond digits
            // fails to parse.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        public static String getSFromCalendar(Calendar calendar) {
            return calendar == null ? null : serverFormat().format(calendar.getTime());
        }

        public static Calendar getCalendarFromS(String value) {
            if (value == null) {
                return null;
            }
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(serverFormat().parse(value));
                return calendar;
            } catch (ParseException e) {
                // A malformed value gives null, the same as a missing one, so callers can't tell
                // the two apart.
                return null;
            }
        }

        /** Whether the device has a connected network; false without a context. */
        @SuppressWarnings("deprecation")
        public static boolean internetIsAvailable(Context context) {
            if (context == null) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
