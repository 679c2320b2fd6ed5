package co.tallato.data.sdk;

import co.tallato.sdk.TallatoSDK;

/**
 * What the data layer asks of the session.
 */
public class SDK {
    public static boolean isUserSignedIn() {
        return TallatoSDK.isLoggedIn();
    }
}
