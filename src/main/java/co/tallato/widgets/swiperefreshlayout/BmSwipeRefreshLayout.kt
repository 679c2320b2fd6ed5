/*
 * Sets the refresh indicator colors of a SwipeRefreshLayout from values supplied by an injected
 * ConfHelper.
 */
package co.tallato.widgets.swiperefreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.tallato.CustomerMobileApp
import co.tallato.helpers.ConfHelper
import javax.inject.Inject

class BmSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SwipeRefreshLayout(context, attrs) {

    @Inject
    lateinit var confHelper: ConfHelper

    init {
        // Injection must come before the next line; reading the lateinit confHelper first would
        // throw.
        CustomerMobileApp.getComponent().inject(this)
        setColorSchemeColors(confHelper.accentThemeBacgroundColor, confHelper.accentThemeAccentColor)
    }
}
