/*
 * Declares typed fields for the seventeen views of the sign-in screen and its two bindable
 * variables, model and config. Bindings are created either by inflating fragment_sign_in or by
 * binding a view that already exists. The subclass supplies the views through the constructor and
 * implements both setters, which store into mModel and mConfig; the getters only read those fields
 * back. Every view field is final and set once, so a binding belongs to one inflated layout.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import co.tallato.authentication.signin.binding.SignInBindingAdapter;
import co.tallato.authentication.signin.binding.SignInBindingConfig;
import co.tallato.widgets.ProgressViewLayout;

import org.octa.tallato.R;

/**
 * Base type for the sign-in screen binding (res/layout/fragment_sign_in.xml), with its variables
 * model and config. FragmentSignInBindingImpl does the view lookup and the bindings.
 */
public abstract class FragmentSignInBinding extends ViewDataBinding {
  @NonNull
  public final ImageView appLogoSignInImageView;

  @NonNull
  public final Button appleSignInButton;

  @NonNull
  public final TextInputEditText emailSignInTextInputEditText;

  @NonNull
  public final TextInputLayout emailSignInTextInputLayout;

  @NonNull
  public final Button facebookSignInButton;

  @NonNull
  public final TextView forgotPasswordTextView;

  @NonNull
  public final Button googleSignInButton;

  @NonNull
  public final TextInputEditText passwordSignInTextInputEditText;

  @NonNull
  public final TextInputLayout passwordSignInTextInputLayout;

  @NonNull
  public final ProgressViewLayout progressViewSignIn;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final View signInCheckMarkView;

  /**
   * A ConstraintLayout Group, which sets the visibility of the views it references all at once.
   */
  @NonNull
  public final Group signInGroup;

  /**
   * The root of the layout; the subclass passes slot 0 of its bindings array here.
   */
  @NonNull
  public final ConstraintLayout signInRootLayout;

  @NonNull
  public final TextView signInUserNameTextView;

  @NonNull
  public final TextView signInWelcomeBackTextView;

  @NonNull
  public final TextView signUpTextView;

  /**
   * Null until setModel runs. The subclass reads it for the button alpha, the field errors and the
   * focus listener, and on every text change and click.
   */
  @Bindable
  protected SignInBindingAdapter mModel;

  /**
   * Null until setConfig runs. The subclass uses it only for the visibility of the logo and the
   * social buttons.
   */
  @Bindable
  protected SignInBindingConfig mConfig;

  /**
   * The argument order matches the field order, and each argument must line up with the slot the
   * subclass casts from its bindings array. Swapping two arguments of the same type, such as two
   * Buttons, would still compile but would bind the wrong view. _localFieldCount is the number of
   * observed fields the subclass tracks.
   */
  protected FragmentSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView appLogoSignInImageView, Button appleSignInButton,
      TextInputEditText emailSignInTextInputEditText, TextInputLayout emailSignInTextInputLayout,
      Button facebookSignInButton, TextView forgotPasswordTextView, Button googleSignInButton,
      TextInputEditText passwordSignInTextInputEditText,
      TextInputLayout passwordSignInTextInputLayout, ProgressViewLayout progressViewSignIn,
      Button signInButton, View signInCheckMarkView, Group signInGroup,
      ConstraintLayout signInRootLayout, TextView signInUserNameTextView,
      TextView signInWelcomeBackTextView, TextView signUpTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appLogoSignInImageView = appLogoSignInImageView;
    this.appleSignInButton = appleSignInButton;
    this.emailSignInTextInputEditText = emailSignInTextInputEditText;
    this.emailSignInTextInputLayout = emailSignInTextInputLayout;
    this.facebookSignInButton = facebookSignInButton;
    this.forgotPasswordTextView = forgotPasswordTextView;
    this.googleSignInButton = googleSignInButton;
    this.passwordSignInTextInputEditText = passwordSignInTextInputEditText;
    this.passwordSignInTextInputLayout = passwordSignInTextInputLayout;
    this.progressViewSignIn = progressViewSignIn;
    this.signInButton = signInButton;
    this.signInCheckMarkView = signInCheckMarkView;
    this.signInGroup = signInGroup;
    this.signInRootLayout = signInRootLayout;
    this.signInUserNameTextView = signInUserNameTextView;
    this.signInWelcomeBackTextView = signInWelcomeBackTextView;
    this.signUpTextView = signUpTextView;
  }

  /**
   * The subclass implementation also registers the model, so the model's property changes mark the
   * binding dirty.
   */
  public abstract void setModel(@Nullable SignInBindingAdapter model);

  @Nullable
  public SignInBindingAdapter getModel() {
    return mModel;
  }

  /**
   * Unlike the model, the subclass does not observe the config.
   */
  public abstract void setConfig(@Nullable SignInBindingConfig config);

  @Nullable
  public SignInBindingConfig getConfig() {
    return mConfig;
  }

  /**
   * Same as the four-argument form, using DataBindingUtil's default component.
   */
  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the subclass instance for fragment_sign_in. root and attachToRoot act as in
    // LayoutInflater.inflate.
    return ViewDataBinding.<FragmentSignInBinding>inflateInternal(inflater,
        R.layout.fragment_sign_in, root, attachToRoot, component);
  }

  /**
   * For a view already inflated from fragment_sign_in.
   */
  public static FragmentSignInBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
