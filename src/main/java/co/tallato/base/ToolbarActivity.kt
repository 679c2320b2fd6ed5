/*
 * Base activity that injects ConfHelper, inflates the subclass layout and sets its toolbar as the
 * action bar, with the configured up arrow and, where the layout has a coordinator layout, the
 * status bar color. Titles are shown in the bar and announced to accessibility services. It
 * answers the MenuClickManager callbacks with empty or fixed defaults for subclasses to override.
 * On an OK result for request code 110 it reads ticket identifiers from the returned extras,
 * forwards them to BuyTicketsActivity and finishes; any other result for that code just finishes.
 */
package co.tallato.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import co.tallato.CustomerMobileApp
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.widgets.dynamicmenu.MenuClickManager

import java.util.Objects

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject
import org.octa.tallato.R

import timber.log.Timber

abstract class ToolbarActivity : BaseActivity(), MenuClickManager {
    /**
     * Set by the injection in onCreate; reading it earlier throws.
     */
    @Inject
    lateinit var confHelper: ConfHelper
    
    protected abstract fun getLayoutRes(): Int
    
    /**
     * A null title clears the bar text, and only a non-empty title is announced.
     */
    protected open fun setToolbarTitle(title: String?) {
        supportActionBar?.title = title ?: ""
        if (title?.isNotEmpty() == true)
            makeAnnouncementForTitle(title)
    }
    
    override fun onLogInInitiated() {}
    
    override fun onLogOutInitiated() {}

    override fun onMenuItemClicked(item: MenuItem): Boolean { return false }

    override fun onWebViewItemRequiresConnection(): Boolean { return false }

    override fun onActionSheetClicked(actionSheetType: String?) {}

    override fun shouldUseTaskStack(): Boolean {
        return true
    }
    
    override fun getAttachedActivity(): Activity {
        return this
    }

    /**
     * Needs a view with id toolbar in the layout; the toolbar is made focusable and important for
     * accessibility before the announcement.
     */
    open fun makeAnnouncementForTitle(title: String) {
        findViewById<Toolbar>(R.id.toolbar).isFocusable = true
        findViewById<Toolbar>(R.id.toolbar).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<Toolbar>(R.id.toolbar).announceForAccessibility(title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before confHelper is read below, and setContentView must run before
        // any findViewById.
        CustomerMobileApp.component.inject(this)
        setContentView(getLayoutRes())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(confHelper.upArrowDrawable)
        // Layouts without a coordinatorLayout keep the default status bar color.
        if(findViewById<CoordinatorLayout>(R.id.coordinatorLayout) != null)
            findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setStatusBarBackgroundColor(confHelper.statusBarColor)
    }

    /**
     * Returns null for a null payload. It also returns null when parsing fails or the key is
     * missing, after printing the JSONException. For example, the payload {"fare_id":"F1"} with
     * the key fare_id gives "F1".
     */
    private fun getValueFromJson(key: String?, payload: String?): String? {
        if (payload == null) {
            return null
        }
        var value: String? = null
        try {
            value = JSONObject(payload).getString(key!!)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return value
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("Hacon BuyTickets Callback")
                val intent = Intent(this, BuyTicketsActivity::class.java)
                // A serviceLevel without "buyPass" is read as JSON, checking for "product_uuid"
                // first and then "fare_id". If it contains neither substring, the whole string is
                // passed as product_uuid. For example, {"fare_id":"F1"} forwards fare_id F1.
                if (data?.extras?.getString("serviceLevel") != null && !data.extras?.getString(
                        "serviceLevel"
                    )!!.contains("buyPass")
                ) {
                    if (data.extras?.getString("serviceLevel") != null && data.extras?.getString(
                            "serviceLevel"
                        )!!.contains("product_uuid")
                    ) {
                        intent.putExtra(
                            "product_uuid",
                            getValueFromJson(
                                "product_uuid", Objects.requireNonNull(
                                    data?.extras?.getString("serviceLevel")
                                )
                            )
                        )
                    } else if (data?.extras?.getString("serviceLevel") != null && data.extras?.getString(
                            "serviceLevel"
                        )!!.contains("fare_id")
                    ) {
                        intent.putExtra(
                            "fare_id",
                            getValueFromJson(
                                "fare_id", Objects.requireNonNull(
                                    data?.extras?.getString("serviceLevel")
                                )
                            )
                        )
                    } else {
                        intent.putExtra(
                            "product_uuid", Objects.requireNonNull(
                                data?.extras?.getString("serviceLevel")
                            )
                        )
                    }
                } else if (data?.extras?.getString("fare_id") != null) {
                    intent.putExtra("fare_id", Objects.requireNonNull(data.extras?.getString("fare_id")))
                } else if (data?.extras?.getString("product_uuid") != null) {
                    intent.putExtra(
                        "product_uuid", Objects.requireNonNull(data.extras?.getString("product_uuid"))
                    )
                }
                // Finishing after the slide transition removes this screen, so going back does not
                // return to it.
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                finish()
            } else {
                finish()
            }
        }
    }
}
