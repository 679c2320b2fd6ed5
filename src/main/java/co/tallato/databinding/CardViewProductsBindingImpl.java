/*
 * Concrete binding for the product card. A static table maps each child view id to a slot in the
 * array that mapBindings fills, and the constructor casts those slots into the parent's fields.
 * The dirty-flag methods drive ViewDataBinding's rebind cycle. No variables or observable fields
 * are bound, so executeBindings only clears the flags. Construction ends with invalidateAll, which
 * schedules a first rebind that does no view work.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.octa.tallato.R;

public class CardViewProductsBindingImpl extends CardViewProductsBinding {

  /**
   * Null because there are no included layouts for mapBindings to resolve.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each resource id to an array slot from 1 to 24. Slot 0 holds the root card, which
   * mapBindings places there without an entry in this table.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * Bits of pending change. The field starts with all bits set (-1), is set to 1 by invalidateAll
   * during construction and to 0 by executeBindings. Every method that reads or writes it does so
   * under synchronized(this).
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.productLogoImageView, 1);
    sViewsWithIds.put(R.id.singleProductLinearLayout, 2);
    sViewsWithIds.put(R.id.productNameTextView, 3);
    sViewsWithIds.put(R.id.originDestinationTextView, 4);
    sViewsWithIds.put(R.id.shortDescriptionTextView, 5);
    sViewsWithIds.put(R.id.licenseSpotNoTextView, 6);
    sViewsWithIds.put(R.id.licenseNoInputLayout, 7);
    sViewsWithIds.put(R.id.licenseNoEditText, 8);
    sViewsWithIds.put(R.id.spotNoInputLayout, 9);
    sViewsWithIds.put(R.id.spotNoEditText, 10);
    sViewsWithIds.put(R.id.productAmountTextView, 11);
    sViewsWithIds.put(R.id.buttonMinus, 12);
    sViewsWithIds.put(R.id.textViewQuantity, 13);
    sViewsWithIds.put(R.id.buttonPlus, 14);
    sViewsWithIds.put(R.id.buyButtonLinearLayout, 15);
    sViewsWithIds.put(R.id.addToCartButton, 16);
    sViewsWithIds.put(R.id.buyNowButton, 17);
    sViewsWithIds.put(R.id.googlePayButton, 18);
    sViewsWithIds.put(R.id.showLongDescImageView, 19);
    sViewsWithIds.put(R.id.deleteButtonLayout, 20);
    sViewsWithIds.put(R.id.subscribeTextView, 21);
    sViewsWithIds.put(R.id.subscribe, 22);
    sViewsWithIds.put(R.id.deleteButton, 23);
    sViewsWithIds.put(R.id.longDescriptionTextView, 24);
  }

  public CardViewProductsBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 25 is the array size: the 24 mapped ids plus the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private CardViewProductsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero observable local fields. Each index must agree with sViewsWithIds; for example,
    // addToCartButton is put at 16 and read from bindings[16].
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[16]
        , (android.widget.ImageButton) bindings[12]
        , (android.widget.ImageButton) bindings[14]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.Button) bindings[17]
        , (android.widget.Button) bindings[23]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
        , (android.widget.RelativeLayout) bindings[18]
        , (com.google.android.material.textfield.TextInputEditText) bindings[8]
        , (com.google.android.material.textfield.TextInputLayout) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[11]
        , (androidx.cardview.widget.CardView) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.LinearLayout) bindings[2]
        , (com.google.android.material.textfield.TextInputEditText) bindings[10]
        , (com.google.android.material.textfield.TextInputLayout) bindings[9]
        , (androidx.appcompat.widget.SwitchCompat) bindings[22]
        , (co.tallato.widgets.JustifiedTextView) bindings[21]
        , (android.widget.TextView) bindings[13]
    );
    // Clears the tag the layout left on the root card, which mapBindings reads to recognize bound
    // views, so that the tag is free for setRootTag.
    this.productCardView.setTag(null);
    // Stores this binding on the root view so that it can be retrieved from that view later.
    setRootTag(root);
    // Runs last, after every field is assigned, so the scheduled rebind sees a fully built
    // binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules a rebind rather than running executeBindings inline.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True from construction until executeBindings clears the flags. There are no child bindings
    // to check as well.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(
      int variableId, Object variable) {
    // Accepts any variableId and returns true without storing anything.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero local fields there is nothing observable whose change could call for a rebind, so
    // this always reports false.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Only clears the flags. No expressions are evaluated, so the card's views keep whatever
    // values other code sets on them directly.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
