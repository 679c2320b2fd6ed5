/*
 * Binds the adapter variable to the fare cap RecyclerView. setAdapter stores the adapter, sets a
 * dirty bit and asks for a rebind. executeBindings then takes and clears the bits under the lock
 * and hands the adapter to the list. The root EmptyStateLayout gets no binding.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.fare_capping.FareCappingAdapter;

import org.octa.tallato.BR;
import org.octa.tallato.R;

/**
 * Concrete fare cap list binding. The layout's expression: fareCappingRecyclerView adapter = adapter.
 */
public class FragmentFareCappingBindingImpl extends FragmentFareCappingBinding {

  /**
   * The layout includes no other layouts, so mapBindings gets null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the array from mapBindings; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * 0x1: adapter, 0x2: everything.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the list has an id slot. The root EmptyStateLayout is reached through slot 0.
    sViewsWithIds.put(R.id.fareCappingRecyclerView, 1);
  }

  public FragmentFareCappingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 2 is the number of slots: the root and the list.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FragmentFareCappingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 is cast to EmptyStateLayout, so the root of the layout must be that type.
    super(bindingComponent, root, 0
        , (co.tallato.widgets.emptystateview.EmptyStateLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
    );
    this.emptyStateLayout.setTag(null);
    setRootTag(root);
    // Marking everything dirty makes the first pass set the adapter, which is null if none has
    // been set yet.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 falls inside the 0x3 mask tested in executeBindings.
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
    if (BR.adapter == variableId) {
      // A value of another type passed for this id fails the cast.
      setAdapter((FareCappingAdapter) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAdapter(@Nullable FareCappingAdapter adapter) {
    // The field is written before the dirty bit is set under the lock, so the next pass reads this
    // value.
    this.mAdapter = adapter;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.adapter);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so there is never a change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Clearing the flags in the same locked step means a setAdapter that runs during this pass
      // schedules another pass.
      mDirtyFlags = 0;
    }
    FareCappingAdapter adapter = mAdapter;
    // After invalidateAll the flags are 0x2, and after setAdapter they are 0x1 or 0x3. Every case
    // passes the 0x3 test, so the current adapter, even null, is set on the list.
    if ((dirtyFlags & 0x3L) != 0) {
      this.fareCappingRecyclerView.setAdapter(adapter);
    }
  }
}
