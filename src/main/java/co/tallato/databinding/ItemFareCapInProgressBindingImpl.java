/*
 * Fills the six text views of a partly used fare cap from one FareCappingBindingData object.
 * mapBindings collects nine slots: the root, six views with bound expressions and two views found
 * only by id. The bound ones are kept privately and the id-only ones go to the base class. Setting
 * the data or invalidating raises bits in mDirtyFlags and schedules a rebind. executeBindings then
 * takes and clears the mask under the lock and rewrites all six texts.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.domain.model.fare_capping.FareCappingBindingData;

import org.octa.tallato.BR;
import org.octa.tallato.R;

/**
 * Concrete binding of a fare cap part used. The layout's expressions: the texts binding_1..6 =
 * bindingData's typography, quantity, description, validityDuration, renewalExpiryDate, moreInfo.
 */
public class ItemFareCapInProgressBindingImpl extends ItemFareCapInProgressBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to binding slots for views that have an id but no expression. Slots 7 and 8
   * follow the six bound slots.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.labelCountStarted, 7);
    sViewsWithIds.put(R.id.labelCountEnds, 8);
  }

  private final TextView mboundView1;
  private final TextView mboundView2;
  private final TextView mboundView3;
  private final TextView mboundView4;
  private final TextView mboundView5;
  private final TextView mboundView6;

  /**
   * 0x1: bindingData, 0x2: everything.
   */
  private long mDirtyFlags = -1L;

  public ItemFareCapInProgressBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots: slot 0 for the root, slots 1 to 6 for bound texts, and slots 7 and 8 from
    // sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ItemFareCapInProgressBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 0 means no observable objects are watched. The two id-only views go to the
    // base class fields.
    super(bindingComponent, root, 0
        , (TextView) bindings[7]
        , (TextView) bindings[8]
    );
    ((View) bindings[0]).setTag(null);
    // Each bound view has its mapping tag cleared as it is stored, so the tag is free for other
    // use.
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (TextView) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (TextView) bindings[6];
    this.mboundView6.setTag(null);
    setRootTag(root);
    // Forces the first pass, so the texts are set even before setBindingData is called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replacing the mask with 0x2 is enough, because 0x2 alone triggers every expression in
      // executeBindings.
      mDirtyFlags = 0x2L;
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
    // Any other id returns false. A value of the wrong type with this id throws
    // ClassCastException.
    if (BR.bindingData == variableId) {
      setBindingData((FareCappingBindingData) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBindingData(@Nullable FareCappingBindingData bindingData) {
    this.mBindingData = bindingData;
    synchronized (this) {
      // ORs in 0x1, so a pending 0x2 stays set.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bindingData);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so this always reports no change.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Clearing inside the lock means a setter that arrives later raises new bits and schedules
      // another pass.
      mDirtyFlags = 0;
    }
    FareCappingBindingData bindingData = mBindingData;
    // Either 0x1 or 0x2 passes this test. All six texts are rewritten together, and a null
    // bindingData clears every one of them.
    if ((dirtyFlags & 0x3L) != 0) {
      this.mboundView1.setText(bindingData == null ? null : bindingData.getTypography());
      this.mboundView2.setText(bindingData == null ? null : bindingData.getQuantity());
      this.mboundView3.setText(bindingData == null ? null : bindingData.getDescription());
      this.mboundView4.setText(bindingData == null ? null : bindingData.getValidityDuration());
      this.mboundView5.setText(bindingData == null ? null : bindingData.getRenewalExpiryDate());
      this.mboundView6.setText(bindingData == null ? null : bindingData.getMoreInfo());
    }
  }
}
