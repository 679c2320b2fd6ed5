package co.tallato.authentication.signin.socialsignin;

import androidx.fragment.app.Fragment;

/**
 * What a provider needs to sign in: the fragment that starts its screens and receives their
 * results, and the callbacks for its outcome.
 */
public class SocialSignInConfig {
    private Fragment activity;
    private SocialSignInCallbacks callback;

    public Fragment getActivity() {
        return activity;
    }

    public void setActivity(Fragment activity) {
        this.activity = activity;
    }

    public SocialSignInCallbacks getCallback() {
        return callback;
    }

    public void setCallback(SocialSignInCallbacks callback) {
        this.callback = callback;
    }
}
