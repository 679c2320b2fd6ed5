/*
 * Concrete binding for the buy tickets layout: a static table maps each view ID to a slot,
 * mapBindings fills a ten-slot array from the inflated tree, and the private constructor casts
 * each slot into the fields declared by FragmentBuyTicketsBinding. The only variable it accepts is
 * the view model, which is stored but never written to any view, so executeBindings only clears
 * the dirty flags. invalidateAll marks the binding dirty and requests a rebind, and
 * hasPendingBindings reports true until that rebind runs.
 */
package co.tallato.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.octa.tallato.BR;
import org.octa.tallato.R;

public class FragmentBuyTicketsBindingImpl extends FragmentBuyTicketsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is taken by the root ConstraintLayout, which is why these IDs start at 1 and the
        // array passed to mapBindings has 10 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.changeAgencyLayout, 1);
        sViewsWithIds.put(R.id.emptyStateLayout, 2);
        sViewsWithIds.put(R.id.selectedCategoryLayout, 3);
        sViewsWithIds.put(R.id.selectedCategoryInfoLayout, 4);
        sViewsWithIds.put(R.id.categoryNameTextView, 5);
        sViewsWithIds.put(R.id.categoryTextView, 6);
        sViewsWithIds.put(R.id.categoryImageView, 7);
        sViewsWithIds.put(R.id.productListSwipeRefreshLayout, 8);
        sViewsWithIds.put(R.id.productListRecyclerView, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentBuyTicketsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects every view into the slot array first, so the other constructor only has to cast
        // entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentBuyTicketsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is wrapped with LayoutChangeAgencyBinding.bind only when mapBindings found a view
        // for it; otherwise null is passed for changeAgencyLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (bindings[1] != null) ? co.tallato.databinding.LayoutChangeAgencyBinding.bind((android.view.View) bindings[1]) : null
            , (co.tallato.widgets.emptystateview.EmptyStateLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag, after which setRootTag stores this binding on the root so it
        // can be found again from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind before the constructor returns.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags rather than adding a bit; any nonzero value keeps
                // hasPendingBindings true until executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable ID returns false, telling the caller this layout does not declare
        // that variable.
        if (BR.viewModel == variableId) {
            setViewModel((co.tallato.buy_tickets.BuyTicketsViewModel) variable);
        }
        else  {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable co.tallato.buy_tickets.BuyTicketsViewModel ViewModel) {
        // Only stores the reference: no dirty flag is set and no rebind is requested, so assigning
        // a view model does not by itself cause executeBindings to run.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to the base class is 0, so no observable is registered and
        // there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags under the same lock that hasPendingBindings reads them with;
            // nothing else happens, so no view receives a value from the view model.
            mDirtyFlags = 0L;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
