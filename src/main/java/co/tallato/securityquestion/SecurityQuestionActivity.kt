package co.tallato.securityquestion

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.securityquestion.blockaccess.SecurityQuestionBlockAccessFragment
import co.tallato.securityquestion.settings.SecurityQuestionSettingFragment
import co.tallato.securityquestion.signup.SecurityQuestionSignUpFragment
import co.tallato.use_tickets.BackHandler

import org.octa.tallato.R

/**
 * Where the user picks and answers security questions (at sign-up, from the settings menu, or when
 * the account has none); the "title" extra names the toolbar. Its screen goes in R.id.container:
 * with "SECURITY_QUESTIONS_SIGN_UP" the sign-up one, which returns the answers; with a title (a
 * menu item's) the one that updates them; else the one that keeps the user from the app until the
 * questions are saved. Back goes to the screen first (a [BackHandler] answering false keeps it).
 */
class SecurityQuestionActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_security_question

    override fun useHamburgerMenu(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.getStringExtra("title"))
        if (savedInstanceState == null) {
            val fragment = when {
                intent.getBooleanExtra("SECURITY_QUESTIONS_SIGN_UP", false) -> SecurityQuestionSignUpFragment()
                intent.hasExtra("title") -> SecurityQuestionSettingFragment()
                else -> SecurityQuestionBlockAccessFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment !is BackHandler || fragment.onBackPressed()) super.onBackPressed()
    }
}
