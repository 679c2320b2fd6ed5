/*
 * Binds ProductNewViewHolder's fields to views inside an item view. ButterKnife.bind(holder,
 * itemView) constructs this class. For each field the constructor looks up the id in the source
 * view, checks the type and assigns the result. unbind later clears every field and can be called
 * only once. The id and type used for each field must match the holder's @BindView annotations, or
 * the holder and binding fall out of step.
 */
package co.tallato.buy_tickets;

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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.tallato.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ProductNewViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses it as the guard against a second call.
   */
  private ProductNewViewHolder target;

  /**
   * Lookups run in field order. The first missing view or wrong type throws, and fields bound
   * before it stay set on the holder.
   */
  public ProductNewViewHolder_ViewBinding(ProductNewViewHolder target, View source) {
    this.target = target;

    // The "field '...'" text only labels the error message when the lookup fails.
    target.linearLayoutProduct = Utils.findRequiredViewAsType(source, R.id.ll_single_product, "field 'linearLayoutProduct'", LinearLayout.class);
    target.cardViewProductCard = Utils.findRequiredViewAsType(source, R.id.cv_product_card, "field 'cardViewProductCard'", CardView.class);
    target.textViewProductAmount = Utils.findRequiredViewAsType(source, R.id.tv_product_amount, "field 'textViewProductAmount'", TextView.class);
    target.textViewProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'textViewProductName'", TextView.class);
    target.textViewProductShortDescription = Utils.findRequiredViewAsType(source, R.id.tv_product_short_description, "field 'textViewProductShortDescription'", TextView.class);
    target.buttonProductAddToCart = Utils.findRequiredViewAsType(source, R.id.btn_product_add_to_cart, "field 'buttonProductAddToCart'", Button.class);
    target.textViewLongDescription = Utils.findRequiredViewAsType(source, R.id.textViewLongDescription, "field 'textViewLongDescription'", TextView.class);
    target.imageViewShowLongDesc = Utils.findRequiredViewAsType(source, R.id.imageViewShowLongDesc, "field 'imageViewShowLongDesc'", ImageView.class);
    target.buttonPlus = Utils.findRequiredViewAsType(source, R.id.buttonPlus, "field 'buttonPlus'", ImageButton.class);
    target.buttonMinus = Utils.findRequiredViewAsType(source, R.id.buttonMinus, "field 'buttonMinus'", ImageButton.class);
    target.textViewQuantity = Utils.findRequiredViewAsType(source, R.id.textViewQuantity, "field 'textViewQuantity'", TextView.class);
    // Looked up as a RelativeLayout, so a different view type under buttonGooglePay fails here.
    target.relativeLayoutGooglePay = Utils.findRequiredViewAsType(source, R.id.buttonGooglePay, "field 'relativeLayoutGooglePay'", RelativeLayout.class);
    target.buttonBuyNow = Utils.findRequiredViewAsType(source, R.id.buttonBuyNow, "field 'buttonBuyNow'", Button.class);
    target.imageViewProductLogo = Utils.findRequiredViewAsType(source, R.id.iv_product_logo, "field 'imageViewProductLogo'", ImageView.class);
    target.linearLayoutBuyButton = Utils.findRequiredViewAsType(source, R.id.ll_buy_button_layout, "field 'linearLayoutBuyButton'", LinearLayout.class);
    // Checked as a ConstraintLayout, matching the holder's declared field type.
    target.relativeLayoutDeleteButton = Utils.findRequiredViewAsType(source, R.id.rl_delete_button_layout, "field 'relativeLayoutDeleteButton'", ConstraintLayout.class);
    target.buttonDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'buttonDelete'", Button.class);
    target.textViewProductOriginDestination = Utils.findRequiredViewAsType(source, R.id.tv_product_origin_destination, "field 'textViewProductOriginDestination'", TextView.class);
    // This is the only lookup that uses the org.octa.tallato R class. It must stay in step with
    // the @BindView on the holder's subscribe field.
    target.subscribe = Utils.findRequiredViewAsType(source, org.octa.tallato.R.id.subscribe, "field 'subscribe'", SwitchCompat.class);
    target.subscribeText = Utils.findRequiredViewAsType(source, R.id.subscribe_text, "field 'subscribeText'", TextView.class);
    // The licence and spot inputs are bound as TextInputEditText, each with its own
    // TextInputLayout, so the layout must contain all four.
    target.licenseNoET = Utils.findRequiredViewAsType(source, R.id.licenseNo, "field 'licenseNoET'", TextInputEditText.class);
    target.licenseNoInputLayout = Utils.findRequiredViewAsType(source, R.id.licenseNoInputLayout, "field 'licenseNoInputLayout'", TextInputLayout.class);
    target.spotNoET = Utils.findRequiredViewAsType(source, R.id.spotNo, "field 'spotNoET'", TextInputEditText.class);
    target.spotNoInputLayout = Utils.findRequiredViewAsType(source, R.id.spotNoInputLayout, "field 'spotNoInputLayout'", TextInputLayout.class);
    target.licence_spot_no = Utils.findRequiredViewAsType(source, R.id.tv_licence_spot_no, "field 'licence_spot_no'", TextView.class);
  }

  /**
   * Releases the holder's view references so the views are no longer reachable through it.
   */
  @Override
  public void unbind() {
    ProductNewViewHolder target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the guard holds even if clearing the fields
    // fails partway.
    this.target = null;

    target.linearLayoutProduct = null;
    target.cardViewProductCard = null;
    target.textViewProductAmount = null;
    target.textViewProductName = null;
    target.textViewProductShortDescription = null;
    target.buttonProductAddToCart = null;
    target.textViewLongDescription = null;
    target.imageViewShowLongDesc = null;
    target.buttonPlus = null;
    target.buttonMinus = null;
    target.textViewQuantity = null;
    target.relativeLayoutGooglePay = null;
    target.buttonBuyNow = null;
    target.imageViewProductLogo = null;
    target.linearLayoutBuyButton = null;
    target.relativeLayoutDeleteButton = null;
    target.buttonDelete = null;
    target.textViewProductOriginDestination = null;
    // The subscribe switch is cleared like the rest, whichever R class its id came from.
    target.subscribe = null;
    target.subscribeText = null;
    target.licenseNoET = null;
    target.licenseNoInputLayout = null;
    target.spotNoET = null;
    target.spotNoInputLayout = null;
    target.licence_spot_no = null;
  }
}
