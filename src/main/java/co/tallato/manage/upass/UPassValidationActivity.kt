package co.tallato.manage.upass

import android.os.Bundle

import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * Hosts the U-Pass screen for the card in the "fare_media" extra, titled by "title" until an
 * institution is picked. Back first leaves the registration code step, where the fragment has one.
 */
class UPassValidationActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_card_action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.getStringExtra("title"))
        if (savedInstanceState == null) replaceFragment(UPassValidationFragment.newInstance(), R.id.container)
    }

    fun updateTitle(title: String) = setToolbarTitle(title)

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? UPassValidationFragment
        if (fragment?.canGoBack() != false) super.onBackPressed()
    }
}
