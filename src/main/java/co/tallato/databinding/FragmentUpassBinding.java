/*
 * Gives typed access to the U-Pass registration layout: the code input, its wrapping input layout,
 * the register button and a list. inflate creates the tree and delegates to bind. bind resolves
 * children one at a time and fails fast with the resource name of the first absent one. The root
 * is stored as both rootView and emptyStateLayout, so both point at one EmptyStateLayout.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.tallato.widgets.emptystateview.EmptyStateLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.octa.tallato.R;

/**
 * Typed references to the views of the U-Pass layout (res/layout/fragment_upass.xml), whose root
 * is the EmptyStateLayout.
 */
public final class FragmentUpassBinding implements ViewBinding {
  @NonNull
  private final EmptyStateLayout rootView;

  @NonNull
  public final EditText editTextRegistrationCode;

  @NonNull
  public final EmptyStateLayout emptyStateLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button registerBtn;

  @NonNull
  public final TextInputLayout registrationCodeLayout;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private FragmentUpassBinding(@NonNull EmptyStateLayout rootView,
      @NonNull EditText editTextRegistrationCode, @NonNull EmptyStateLayout emptyStateLayout,
      @NonNull RecyclerView recyclerView, @NonNull Button registerBtn,
      @NonNull TextInputLayout registrationCodeLayout) {
    this.rootView = rootView;
    this.editTextRegistrationCode = editTextRegistrationCode;
    this.emptyStateLayout = emptyStateLayout;
    this.recyclerView = recyclerView;
    this.registerBtn = registerBtn;
    this.registrationCodeLayout = registrationCodeLayout;
  }

  @Override
  @NonNull
  public EmptyStateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the parent only supplies layout params. When attachToParent is
    // true, parent must be non-null despite the @Nullable mark, because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.fragment_upass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws on the first missing view, naming it. */
  @NonNull
  public static FragmentUpassBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so that the throw after the block can name it.
    int id;
    missingId: {
      id = R.id.editTextRegistrationCode;
      EditText editTextRegistrationCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextRegistrationCode == null) {
        break missingId;
      }

      // Taken from the root by cast, not found by id. A root that is not an EmptyStateLayout
      // throws ClassCastException here, not the missing-view error.
      EmptyStateLayout emptyStateLayout = (EmptyStateLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.registerBtn;
      Button registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.registrationCodeLayout;
      // TextInputLayout comes from the Material components library. The lookup is typed only by
      // the assignment, so an id bound to another view type fails with a cast error.
      TextInputLayout registrationCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodeLayout == null) {
        break missingId;
      }

      return new FragmentUpassBinding((EmptyStateLayout) rootView, editTextRegistrationCode,
          emptyStateLayout, recyclerView, registerBtn, registrationCodeLayout);
    }
    // Runs only after a break. For example, a layout without registerBtn breaks at that check, id
    // still holds R.id.registerBtn, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
