/*
 * Puts the agency's full name into the single text view of the agency row. Setting the agency, or
 * invalidating the binding, marks bits in a dirty mask and schedules a rebind. executeBindings
 * then copies and clears the mask under the object's lock and rewrites the text when any bit is
 * set. Reads and writes of the mask are synchronized on this, so setters from another thread do
 * not lose bits during a rebind.
 */
package co.tallato.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.domain.model.agency.Agency;

import org.octa.tallato.BR;

/**
 * Concrete agency row binding. The layout's expression: agencyNameTextView text = agency.fullName.
 */
public class ItemAgencyBindingImpl extends ItemAgencyBinding {

  /**
   * No included layouts and no id-only views, so mapBindings needs only the tagged root.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * 0x1: agency, 0x2: everything.
   */
  private long mDirtyFlags = -1L;

  public ItemAgencyBindingImpl(DataBindingComponent bindingComponent, View root) {
    // One binding slot. Slot 0 receives the view that the private constructor uses as
    // agencyNameTextView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemAgencyBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[0]
    );
    // Clears the tag once the view has been mapped, leaving the tag free for other use.
    this.agencyNameTextView.setTag(null);
    setRootTag(root);
    // Sets the mask to 0x2 and schedules the first pass, so the text is written even if setAgency
    // is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces the mask instead of ORing into it. A pending 0x1 is dropped, but it is not needed
      // because 0x2 alone already forces every expression to be rewritten.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True from construction until the first executeBindings clears the mask, and again after
      // every setter call.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Returns false for any other variable id, so generic callers can tell that the layout has no
    // such variable. Passing a non-Agency value with this id throws ClassCastException.
    if (BR.agency == variableId) {
      setAgency((Agency) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAgency(@Nullable Agency agency) {
    this.mAgency = agency;
    synchronized (this) {
      // ORs in bit 0x1. For example, a mask of 0x2 from invalidateAll becomes 0x3, and both bits
      // are cleared by the next pass.
      mDirtyFlags |= 0x1L;
    }
    // Tells observers of the bindable property first, then asks for the view update.
    notifyPropertyChanged(BR.agency);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, since the local field count is 0, so there is never a
    // field change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copies and clears the mask in one locked step. A setter that runs after this point sets
      // fresh bits and triggers another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Agency agency = mAgency;
    // 0x3 covers both the agency bit and the invalidate-all bit, so either cause rewrites the
    // name. A null agency shows empty text instead of throwing.
    if ((dirtyFlags & 0x3L) != 0) {
      this.agencyNameTextView.setText(agency == null ? null : agency.getFullName());
    }
  }
}
