/*
 * Drives the sign-in screen from two variables. The model supplies the button alpha, the field
 * errors and the email focus listener, and it receives text changes and sign-in clicks. The config
 * decides whether the logo and each social button are shown. Each setter stores its variable, sets
 * its dirty bit and requests a rebind; executeBindings takes and clears the bits under the lock
 * and updates only the views whose inputs changed. The model is also observed as local field 0, so
 * its own property changes reach onFieldChange and follow the same path.
 */
package co.tallato.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.authentication.signin.binding.SignInBindingAdapter;
import co.tallato.authentication.signin.binding.SignInBindingConfig;

import java.util.List;

import org.octa.tallato.BR;
import org.octa.tallato.R;

/**
 * Concrete sign-in binding. The layout's expressions, as executeBindings evaluates them:
 * <ul>
 *   <li>signInButton: alpha = model.alphaValue, click = model.performSignIn()</li>
 *   <li>emailSignInTextInputEditText: text changes = model.onEmailTextChange(text), focus
 *   listener = model.emailFocusChangeListener</li>
 *   <li>passwordSignInTextInputEditText: text changes = model.onPasswordTextChanged(text)</li>
 *   <li>emailSignInTextInputLayout / passwordSignInTextInputLayout: error = model.emailError /
 *   model.passwordError (string resource ids, null for none)</li>
 *   <li>appLogoSignInImageView: shown when config.signInLogoVisible</li>
 *   <li>googleSignInButton / facebookSignInButton / appleSignInButton: shown when
 *   config.socialSignInButtons holds "googleplus" / "Facebook" / "AppleId"</li>
 * </ul>
 */
public class FragmentSignInBindingImpl extends FragmentSignInBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the array from mapBindings; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * 0x1: model (or one of its bindable properties), 0x2: config, 0x4: everything.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 16 follow this order, so with the root in slot 0 the bindings array needs 17
    // entries.
    sViewsWithIds.put(R.id.appLogoSignInImageView, 1);
    sViewsWithIds.put(R.id.signInWelcomeBackTextView, 2);
    sViewsWithIds.put(R.id.signInUserNameTextView, 3);
    sViewsWithIds.put(R.id.emailSignInTextInputLayout, 4);
    sViewsWithIds.put(R.id.emailSignInTextInputEditText, 5);
    sViewsWithIds.put(R.id.passwordSignInTextInputLayout, 6);
    sViewsWithIds.put(R.id.passwordSignInTextInputEditText, 7);
    sViewsWithIds.put(R.id.signInButton, 8);
    sViewsWithIds.put(R.id.forgotPasswordTextView, 9);
    sViewsWithIds.put(R.id.signUpTextView, 10);
    sViewsWithIds.put(R.id.googleSignInButton, 11);
    sViewsWithIds.put(R.id.facebookSignInButton, 12);
    sViewsWithIds.put(R.id.appleSignInButton, 13);
    sViewsWithIds.put(R.id.signInGroup, 14);
    sViewsWithIds.put(R.id.progressViewSignIn, 15);
    sViewsWithIds.put(R.id.signInCheckMarkView, 16);
  }

  public FragmentSignInBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private FragmentSignInBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 1 is the observed model. Each cast slot matches a put above; for example
    // appleSignInButton is slot 13, and signInRootLayout is the root in slot 0.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[1]
        , (android.widget.Button) bindings[13]
        , (com.google.android.material.textfield.TextInputEditText) bindings[5]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (android.widget.Button) bindings[12]
        , (android.widget.TextView) bindings[9]
        , (android.widget.Button) bindings[11]
        , (com.google.android.material.textfield.TextInputEditText) bindings[7]
        , (com.google.android.material.textfield.TextInputLayout) bindings[6]
        , (co.tallato.widgets.ProgressViewLayout) bindings[15]
        , (android.widget.Button) bindings[8]
        , (android.view.View) bindings[16]
        , (androidx.constraintlayout.widget.Group) bindings[14]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[10]
    );
    this.signInRootLayout.setTag(null);
    setRootTag(root);
    // The listeners call whichever model is bound when the event comes.
    this.emailSignInTextInputEditText.addTextChangedListener(new TextChangeListener() {
      @Override
      void onChanged(SignInBindingAdapter model, CharSequence text) {
        model.onEmailTextChange(text);
      }
    });
    this.passwordSignInTextInputEditText.addTextChangedListener(new TextChangeListener() {
      @Override
      void onChanged(SignInBindingAdapter model, CharSequence text) {
        model.onPasswordTextChanged(text);
      }
    });
    // Reads mModel on each click, so a later setModel takes effect without registering the
    // listener again. A click with no model bound does nothing.
    this.signInButton.setOnClickListener(v -> {
      SignInBindingAdapter model = mModel;
      if (model != null) {
        model.performSignIn();
      }
    });
    // The 0x4 bit falls inside both masks in executeBindings (0x5 and 0x6), so the first pass
    // covers model and config. Each block still needs its variable to be non-null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.model == variableId) {
      setModel((SignInBindingAdapter) variable);
    } else if (BR.config == variableId) {
      setConfig((SignInBindingConfig) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable SignInBindingAdapter model) {
    // Local field 0 observes the model, so its notifyPropertyChanged calls reach onFieldChange.
    updateRegistration(0, model);
    this.mModel = model;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }

  @Override
  public void setConfig(@Nullable SignInBindingConfig config) {
    // The config is not observed, so changes inside an existing config appear only after setConfig
    // or invalidateAll runs again.
    this.mConfig = config;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.config);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only id 0, the model, is registered. Returning true tells the base class to schedule a
    // rebind.
    if (localFieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SignInBindingAdapter model = mModel;
    SignInBindingConfig config = mConfig;
    // Example: setConfig alone leaves dirtyFlags at 0x2, and 0x2 & 0x5 is 0, so only the config
    // block runs. With a null model this block is skipped, and the views keep their previous
    // alpha, errors and focus listener.
    if ((dirtyFlags & 0x5L) != 0 && model != null) {
      this.signInButton.setAlpha(model.getAlphaValue());
      this.emailSignInTextInputLayout.setError(text(model.getEmailError()));
      this.passwordSignInTextInputLayout.setError(text(model.getPasswordError()));
      // Replaces any earlier focus listener each time this block runs; a null listener from the
      // model removes it.
      this.emailSignInTextInputEditText.setOnFocusChangeListener(model.getEmailFocusChangeListener());
    }
    if ((dirtyFlags & 0x6L) != 0 && config != null) {
      List<String> buttons = config.getSocialSignInButtons();
      // A null config skips this block, leaving visibility as the layout or the last pass set it.
      this.appLogoSignInImageView.setVisibility(config.getSignInLogoVisible() ? View.VISIBLE : View.GONE);
      this.googleSignInButton.setVisibility(visibleIfListed(buttons, "googleplus"));
      this.facebookSignInButton.setVisibility(visibleIfListed(buttons, "Facebook"));
      this.appleSignInButton.setVisibility(visibleIfListed(buttons, "AppleId"));
    }
  }

  private CharSequence text(Integer stringRes) {
    // A null id yields null, which clears the layout's error. Otherwise the Integer is unboxed and
    // resolved against the root view's context.
    return stringRes == null ? null : getRoot().getContext().getString(stringRes);
  }

  private static int visibleIfListed(List<String> buttons, String key) {
    // Matching is exact and case-sensitive through List.contains. Example: ["Facebook", "google"]
    // shows only the Facebook button, because "google" is not "googleplus". A null or empty list
    // hides all three buttons.
    return buttons != null && buttons.contains(key) ? View.VISIBLE : View.GONE;
  }

  /**
   * Hands each text change to the bound model.
   */
  private abstract class TextChangeListener implements TextWatcher {
    /**
     * Receives the whole current text, not only the changed range.
     */
    abstract void onChanged(SignInBindingAdapter model, CharSequence text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // A null model drops the change, so edits made before setModel are never delivered later.
      SignInBindingAdapter model = mModel;
      if (model != null) {
        onChanged(model, s);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }
}
