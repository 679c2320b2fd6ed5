package co.tallato.authentication

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import co.tallato.authentication.signin.binding.SignInBindingAdapter
import co.tallato.authentication.signin.binding.SignInBindingConfig
import co.tallato.authentication.signin.binding.SignInFields
import co.tallato.databinding.FragmentSignInBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sign-in form's rules, typed in like a user would: the layout bound to SignInBindingAdapter
 * through its binding.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun formShowsItsMessagesAndSignsInOnlyWhenValid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val inflater = LayoutInflater.from(ContextThemeWrapper(activity, R.style.AppTheme))
        val binding = FragmentSignInBinding.inflate(inflater, null, false)
        val model = SignInBindingAdapter()
        binding.model = model
        binding.config = SignInBindingConfig(signInLogoVisible = true, socialSignInButtons = listOf("googleplus"))
        activity.setContentView(binding.root)
        val published = mutableListOf<SignInFields>()
        model.signInFields.observeForever { published.add(it) }
        fun settle() {
            shadowOf(Looper.getMainLooper()).idle()
            binding.executePendingBindings()
        }
        settle()

        // Nothing typed: sign-in is off and tapping it does nothing.
        assertEquals(0.3f, binding.signInButton.alpha)
        binding.signInButton.performClick()
        assertEquals(0, published.size)

        // An invalid email shows its message when the user leaves the field.
        binding.emailSignInTextInputEditText.requestFocus()
        binding.emailSignInTextInputEditText.setText("rider.example.org")
        binding.passwordSignInTextInputEditText.requestFocus()
        settle()
        assertEquals(activity.getString(R.string.sign_in_invalid_email), binding.emailSignInTextInputLayout.error)

        // Once a password is typed, the email is checked while it is typed; a password cleared
        // again shows its message and sign-in stays off.
        binding.passwordSignInTextInputEditText.setText("secret")
        binding.emailSignInTextInputEditText.setText("rider@example.org")
        binding.passwordSignInTextInputEditText.setText("")
        settle()
        assertNull(binding.emailSignInTextInputLayout.error)
        assertEquals(activity.getString(R.string.sign_in_password_cannot_be_empty), binding.passwordSignInTextInputLayout.error)
        assertEquals(0.3f, binding.signInButton.alpha)
        binding.signInButton.performClick()
        assertEquals(0, published.size)

        // Both valid: sign-in is on and the tap hands over what was typed.
        binding.passwordSignInTextInputEditText.setText("secret")
        settle()
        assertNull(binding.passwordSignInTextInputLayout.error)
        assertEquals(1.0f, binding.signInButton.alpha)
        binding.signInButton.performClick()
        assertEquals(1, published.size)
        assertSame(model.fields, published[0])
        assertEquals("rider@example.org", published[0].email)
        assertEquals("secret", published[0].password)

        // The configuration decides which of the logo and the social buttons show.
        assertEquals(android.view.View.VISIBLE, binding.appLogoSignInImageView.visibility)
        assertEquals(android.view.View.VISIBLE, binding.googleSignInButton.visibility)
        assertEquals(android.view.View.GONE, binding.facebookSignInButton.visibility)
    }
}
