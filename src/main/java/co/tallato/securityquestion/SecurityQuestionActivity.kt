package co.tallato.securityquestion

import android.os.Bundle

import co.tallato.base.MasterActivity

import org.octa.tallato.R

/**
 * Where the user picks and answers security questions (at sign-up, or when the account has none);
 * the "title" extra names the toolbar. Its screen goes in R.id.container.
 */
class SecurityQuestionActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_security_question

    override fun useHamburgerMenu(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.getStringExtra("title"))
    }
}
