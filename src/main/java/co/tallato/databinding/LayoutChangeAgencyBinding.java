/*
 * Gives typed access to the agency name text and the change button inside a LinearLayout root. It
 * has no inflate method: callers pass bind a view that is already in the tree. bind looks up both
 * children by id and stops at the first missing one with an exception that names it.
 */
package co.tallato.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

/**
 * Written by hand in place of the generated binding of res/layout/layout_change_agency.xml (the
 * store's agency name and its change button), as the including layouts bind it.
 */
public final class LayoutChangeAgencyBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView agencyNameTextView;

  public final Button changeAgencyButton;

  private LayoutChangeAgencyBinding(LinearLayout rootView, TextView agencyNameTextView,
      Button changeAgencyButton) {
    this.rootView = rootView;
    this.agencyNameTextView = agencyNameTextView;
    this.changeAgencyButton = changeAgencyButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a LinearLayout, or the cast in the return throws ClassCastException after
   * both lookups have succeeded.
   */
  public static LayoutChangeAgencyBinding bind(View rootView) {
    int id;
    // A break from either check skips the return and reaches the throw. id still holds the failed
    // lookup's id.
    missingId: {
      id = R.id.agencyNameTextView;
      TextView agencyNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (agencyNameTextView == null) {
        break missingId;
      }

      id = R.id.changeAgencyButton;
      Button changeAgencyButton = ViewBindings.findChildViewById(rootView, id);
      if (changeAgencyButton == null) {
        break missingId;
      }

      return new LayoutChangeAgencyBinding((LinearLayout) rootView, agencyNameTextView,
          changeAgencyButton);
    }
    // Converts the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
