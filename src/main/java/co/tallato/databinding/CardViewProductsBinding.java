/*
 * Declares the abstract data-binding type for a product card layout. It holds final references to
 * the card's buttons, quantity controls, license and spot entry fields, description texts,
 * subscribe switch and googlePayButton container. The constructor passes the binding component,
 * root and observable-field count up to ViewDataBinding and stores each view it is given. A
 * concrete subclass finds those views in a mapped array and supplies the rebind methods that
 * ViewDataBinding leaves abstract.
 */
package co.tallato.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import co.tallato.widgets.JustifiedTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract because ViewDataBinding leaves executeBindings, setVariable and the dirty-flag methods
 * to the concrete binding.
 */
public abstract class CardViewProductsBinding extends ViewDataBinding {

  public final Button addToCartButton;

  public final ImageButton buttonMinus;

  public final ImageButton buttonPlus;

  public final LinearLayout buyButtonLinearLayout;

  public final Button buyNowButton;

  public final Button deleteButton;

  public final ConstraintLayout deleteButtonLayout;

  /**
   * Declared as a RelativeLayout, not a Button, so only View and ViewGroup methods are available
   * on it without a further cast.
   */
  public final RelativeLayout googlePayButton;

  public final TextInputEditText licenseNoEditText;

  public final TextInputLayout licenseNoInputLayout;

  public final TextView licenseSpotNoTextView;

  public final TextView longDescriptionTextView;

  public final TextView originDestinationTextView;

  public final TextView productAmountTextView;

  public final CardView productCardView;

  public final ImageView productLogoImageView;

  public final TextView productNameTextView;

  public final TextView shortDescriptionTextView;

  public final ImageView showLongDescImageView;

  public final LinearLayout singleProductLinearLayout;

  public final TextInputEditText spotNoEditText;

  public final TextInputLayout spotNoInputLayout;

  /**
   * An AppCompat SwitchCompat. The subclass casts the mapped view to this type, so the layout must
   * use that widget class for this id.
   */
  public final SwitchCompat subscribe;

  /**
   * The app's own JustifiedTextView. As with the other fields, the subclass's cast fails with
   * ClassCastException if the layout declares a different class for this id.
   */
  public final JustifiedTextView subscribeTextView;

  public final TextView textViewQuantity;

  /**
   * localFieldCount tells ViewDataBinding how many observable fields to track, and the subclass
   * passes 0. The views arrive already cast from the mapped array. Their order must match the
   * subclass's super call, since several share a type, for example five plain TextViews in a row.
   */
  protected CardViewProductsBinding(Object bindingComponent, View root,
      int localFieldCount, Button addToCartButton, ImageButton buttonMinus,
      ImageButton buttonPlus, LinearLayout buyButtonLinearLayout,
      Button buyNowButton, Button deleteButton,
      ConstraintLayout deleteButtonLayout, RelativeLayout googlePayButton,
      TextInputEditText licenseNoEditText, TextInputLayout licenseNoInputLayout,
      TextView licenseSpotNoTextView, TextView longDescriptionTextView,
      TextView originDestinationTextView, TextView productAmountTextView,
      CardView productCardView, ImageView productLogoImageView,
      TextView productNameTextView, TextView shortDescriptionTextView,
      ImageView showLongDescImageView, LinearLayout singleProductLinearLayout,
      TextInputEditText spotNoEditText, TextInputLayout spotNoInputLayout,
      SwitchCompat subscribe, JustifiedTextView subscribeTextView,
      TextView textViewQuantity) {
    // Must run first. It records the root and binding component that requestRebind and the rest of
    // ViewDataBinding use later.
    super(bindingComponent, root, localFieldCount);
    this.addToCartButton = addToCartButton;
    this.buttonMinus = buttonMinus;
    this.buttonPlus = buttonPlus;
    this.buyButtonLinearLayout = buyButtonLinearLayout;
    this.buyNowButton = buyNowButton;
    this.deleteButton = deleteButton;
    this.deleteButtonLayout = deleteButtonLayout;
    this.googlePayButton = googlePayButton;
    this.licenseNoEditText = licenseNoEditText;
    this.licenseNoInputLayout = licenseNoInputLayout;
    this.licenseSpotNoTextView = licenseSpotNoTextView;
    this.longDescriptionTextView = longDescriptionTextView;
    this.originDestinationTextView = originDestinationTextView;
    this.productAmountTextView = productAmountTextView;
    this.productCardView = productCardView;
    this.productLogoImageView = productLogoImageView;
    this.productNameTextView = productNameTextView;
    this.shortDescriptionTextView = shortDescriptionTextView;
    this.showLongDescImageView = showLongDescImageView;
    this.singleProductLinearLayout = singleProductLinearLayout;
    this.spotNoEditText = spotNoEditText;
    this.spotNoInputLayout = spotNoInputLayout;
    this.subscribe = subscribe;
    this.subscribeTextView = subscribeTextView;
    this.textViewQuantity = textViewQuantity;
  }

}
