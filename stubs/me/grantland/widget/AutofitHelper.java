// Stand-in for autofittextview (me.grantland:autofittextview, served but not in the build): create()
// is the one call the app makes; the text keeps its size.
package me.grantland.widget;

import android.widget.TextView;

public class AutofitHelper {

    private AutofitHelper() {
    }

    /** Makes the view's text shrink to fit its width (here: leaves it as it is). */
    public static AutofitHelper create(TextView view) {
        return new AutofitHelper();
    }
}
