/*
 * Binds the card block and unblock screen to a BlockUnblockCardViewModel and its
 * CardStateUiConfiguration. Setting either variable sets a dirty bit and asks for a rebind.
 * executeBindings later takes and clears the bits under the lock and sets the text, icon,
 * visibility and click listeners in one pass. The views are found once, in the constructor,
 * through the id-to-slot table built in the static block.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel;

import org.octa.tallato.BR;
import org.octa.tallato.R;

/**
 * Concrete card action binding. As executeBindings evaluates the layout: the icon is
 * uiConfig.icon; until viewModel.isStateUpdateSuccessful the title is uiConfig.startStatus and
 * the action button reads uiConfig.endStatusActionText beside a cancel button, afterwards the
 * title is uiConfig.endStatus and the button reads OK; the message is uiConfig.message (hidden
 * when null). The buttons call viewModel.onActionClick() and onCancelClick().
 */
public class FragmentCardActionBindingImpl extends FragmentCardActionBinding {

  /**
   * The layout includes no other layouts, so mapBindings gets null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is the root, which has no entry
   * here.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * 0x1: viewModel, 0x2: uiConfig, 0x4: everything.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    // Slots 1 to 8 must match the casts in the private constructor. A view put in a different slot
    // would be cast to the wrong type.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.actionButton, 1);
    sViewsWithIds.put(R.id.firstImageView, 2);
    sViewsWithIds.put(R.id.secondImageView, 3);
    sViewsWithIds.put(R.id.titleTextView, 4);
    sViewsWithIds.put(R.id.secondActionButton, 5);
    sViewsWithIds.put(R.id.thirdActionButton, 6);
    sViewsWithIds.put(R.id.progressLayout, 7);
    sViewsWithIds.put(R.id.messageTextView, 8);
  }

  public FragmentCardActionBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 9 is the number of slots: the root plus the eight ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentCardActionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 0 observed fields means no observable is watched. A change in isStateUpdateSuccessful on its
    // own does not rebind, so a setter or invalidateAll has to run.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[6]
        , (co.tallato.widgets.ProgressViewLayout) bindings[7]
        , (android.widget.TextView) bindings[8]
    );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks everything dirty for the first pass. While uiConfig is still null, that pass returns
    // without setting any view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces the flags instead of ORing them in, because 0x4 alone already passes the 0x7 test
      // in executeBindings.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any bit counts, including the -1 that the field holds before the constructor calls
      // invalidateAll.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for ids this layout does not declare, so the caller can tell the variable was
    // not taken.
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      // A value of another type passed for this id fails the cast with ClassCastException.
      setViewModel((BlockUnblockCardViewModel) variable);
    } else if (BR.uiConfig == variableId) {
      setUiConfig((BlockUnblockCardViewModel.CardStateUiConfiguration) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable BlockUnblockCardViewModel viewModel) {
    // The field is written before the dirty bit is set under the lock, so an executeBindings that
    // sees the bit also reads the new value.
    this.mViewModel = viewModel;
    synchronized (this) {
      // Each of 0x1 from here, 0x2 from setUiConfig and 0x4 from invalidateAll is enough to pass
      // the 0x7 test.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setUiConfig(@Nullable BlockUnblockCardViewModel.CardStateUiConfiguration uiConfig) {
    this.mUiConfig = uiConfig;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.uiConfig);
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
      // Taking and clearing the flags in one locked step means a setter that runs during this pass
      // sets a fresh bit and schedules another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final BlockUnblockCardViewModel viewModel = mViewModel;
    BlockUnblockCardViewModel.CardStateUiConfiguration uiConfig = mUiConfig;
    // If only viewModel has been set, the flags are 0x1 but uiConfig is null, so the pass returns
    // with the bits already cleared. The next setUiConfig sets 0x2, and the views are set then.
    if ((dirtyFlags & 0x7L) == 0 || uiConfig == null) {
      return;
    }
    // Reads the LiveData value once. A null viewModel, a null value or false all count as not
    // done, so the start texts show.
    boolean done = viewModel != null && Boolean.TRUE.equals(viewModel.isStateUpdateSuccessful().getValue());
    this.firstImageView.setImageResource(uiConfig.getIcon());
    this.titleTextView.setText(done ? uiConfig.getEndStatus() : uiConfig.getStartStatus());
    this.messageTextView.setText(uiConfig.getMessage());
    // Each pass sets the visibility again, so a later non-null message makes the view visible
    // again.
    this.messageTextView.setVisibility(uiConfig.getMessage() == null ? View.GONE : View.VISIBLE);
    // When done, the button text comes from the ok string resource, read through the root view's
    // context.
    this.actionButton.setText(done ? getRoot().getContext().getString(R.string.ok) : uiConfig.getEndStatusActionText());
    // Only the second button is hidden when done. thirdActionButton is left as it is.
    this.secondActionButton.setVisibility(done ? View.GONE : View.VISIBLE);
    // The lambdas capture this pass's viewModel. If viewModel is null, the listeners from an
    // earlier pass stay attached.
    if (viewModel != null) {
      this.actionButton.setOnClickListener(v -> viewModel.onActionClick());
      this.secondActionButton.setOnClickListener(v -> viewModel.onCancelClick());
    }
  }
}
