/*
 * Fills the notification detail screen from a single Notification variable. setNotification or
 * setVariable stores the notification, raises a dirty bit and requests a rebind. executeBindings
 * then takes and clears the bits under the object lock and copies the title and body into the two
 * text views. The public constructor collects the views with mapBindings, and the private one
 * casts them into fields.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.domain.model.notification.Notification;

import org.octa.tallato.BR;
import org.octa.tallato.R;

/**
 * Concrete notification detail binding. The layout's expressions, as executeBindings evaluates
 * them: the first text = notification.title, the second = notification.body.
 */
public class FragmentNotificationDetailBindingImpl extends FragmentNotificationDetailBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the array from mapBindings; slot 0 is the root, slots 1 and
   * 2 the texts tagged binding_1 and binding_2.
   */
  private static final SparseIntArray sViewsWithIds;

  private final TextView mboundView1;

  private final TextView mboundView2;

  /**
   * 0x1: notification, 0x2: everything.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 3 of the bindings array, which the private constructor casts to a Button for the base
    // class.
    sViewsWithIds.put(R.id.viewNotification, 3);
  }

  public FragmentNotificationDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 4 is the size of the bindings array: the root at 0, the two texts at 1 and 2, and the
    // button at 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FragmentNotificationDetailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.Button) bindings[3]
    );
    // Once the view is held in its field, its lookup tag is reset.
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit, so the first pass fills both texts even if no notification is
    // ever set; in that case both are set to null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This replaces any pending bits. executeBindings tests 0x3, so this value alone forces a
      // full pass.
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
    if (BR.notification == variableId) {
      setNotification((Notification) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setNotification(@Nullable Notification notification) {
    this.mNotification = notification;
    // This lock pairs with the snapshot in executeBindings. A bit set before the snapshot is
    // handled in that pass, and one set after the reset waits for the next pass.
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.notification);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no fields are observed and there is nothing to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Notification notification = mNotification;
    // Example: after setNotification(null), dirtyFlags is 0x1 and 0x1 & 0x3 is nonzero, so both
    // texts are set to null and show nothing.
    if ((dirtyFlags & 0x3L) != 0) {
      this.mboundView1.setText(notification != null ? notification.getTitle() : null);
      this.mboundView2.setText(notification != null ? notification.getBody() : null);
    }
  }
}
