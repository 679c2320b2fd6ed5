/*
 * Hosts the add-card screen. It blocks screenshots, sets the title and shows either the NMI web
 * form or the native card-entry fragment, chosen by confHelper.isNMIEnabled. A cancelled result
 * that carries the caller's shopping_cart_intent flag is set at the start, so leaving without
 * success reports cancellation.
 */
package co.tallato.add_payment_card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import co.tallato.add_payment_card.nmi.NMIAddCardWebViewFragment
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.addFragment
import org.octa.tallato.R

class AddPaymentCardActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_add_payment_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setToolbarTitle(getString(R.string.screen_title_add_payment_card))
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = if (confHelper.isNMIEnabled) NMIAddCardWebViewFragment.newInstance() else AddPaymentCardFragment.newInstance()
            addFragment(this, fragment, R.id.container)
        }

        Intent().putExtra("shopping_cart_intent", getIntent().getBooleanExtra("shopping_cart_intent", false)).also {
            setResult(Activity.RESULT_CANCELED, it)
        }
    }
}
