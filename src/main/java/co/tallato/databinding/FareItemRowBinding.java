/*
 * Binds a small row layout whose RelativeLayout root holds one image and two texts. inflate builds
 * the tree and passes it to bind, which resolves the three children by id and throws a
 * NullPointerException naming the first one not found.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

public final class FareItemRowBinding {
  private final RelativeLayout rootView;

  public final ImageView textPassImage;

  public final TextView textPassItem;

  public final TextView textPassValue;

  private FareItemRowBinding(RelativeLayout rootView, ImageView textPassImage,
      TextView textPassItem, TextView textPassValue) {
    this.rootView = rootView;
    this.textPassImage = textPassImage;
    this.textPassItem = textPassItem;
    this.textPassValue = textPassValue;
  }

  /**
   * The parent supplies layout params for the inflated root. The root is added to the parent only
   * when attachToParent is true, and this happens before bind runs.
   */
  public static FareItemRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fare_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FareItemRowBinding bind(View rootView) {
    int id;
    // id keeps the last id tried, so after break missingId the error message names that view.
    missingId: {
      id = R.id.text_pass_image;
      ImageView textPassImage = ViewBindings.findChildViewById(rootView, id);
      if (textPassImage == null) {
        break missingId;
      }

      id = R.id.text_pass_item;
      TextView textPassItem = ViewBindings.findChildViewById(rootView, id);
      if (textPassItem == null) {
        break missingId;
      }

      id = R.id.text_pass_value;
      TextView textPassValue = ViewBindings.findChildViewById(rootView, id);
      if (textPassValue == null) {
        break missingId;
      }

      // The RelativeLayout cast throws ClassCastException if bind is given any other kind of root.
      return new FareItemRowBinding((RelativeLayout) rootView, textPassImage, textPassItem,
          textPassValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
