/*
 * Declares the typed view fields and the bindable view model slot for the buy tickets screen on
 * top of the data binding base class ViewDataBinding. Callers inflate through the three-argument
 * inflate, which forwards to the four-argument form with the default binding component. That form
 * asks ViewDataBinding.inflateInternal to inflate R.layout.fragment_buy_tickets and return a
 * concrete subclass, which fills the fields through the protected constructor and implements
 * setViewModel.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.tallato.buy_tickets.BuyTicketsViewModel;
import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

public abstract class FragmentBuyTicketsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView categoryImageView;

  @NonNull
  public final TextView categoryNameTextView;

  @NonNull
  public final TextView categoryTextView;

  /**
   * Binding object for an included layout; its views are reached through this object rather than
   * as fields of this class.
   */
  @NonNull
  public final LayoutChangeAgencyBinding changeAgencyLayout;

  @NonNull
  public final EmptyStateLayout emptyStateLayout;

  @NonNull
  public final RecyclerView productListRecyclerView;

  @NonNull
  public final SwipeRefreshLayout productListSwipeRefreshLayout;

  @NonNull
  public final LinearLayout selectedCategoryInfoLayout;

  @NonNull
  public final ConstraintLayout selectedCategoryLayout;

  /**
   * Holds the current view model, which is null until setViewModel runs; it is protected so the
   * concrete subclass can store it.
   */
  @Bindable
  protected BuyTicketsViewModel mViewModel;

  /**
   * _bindingComponent, _root and _localFieldCount go unchanged to ViewDataBinding; the remaining
   * arguments are stored one-to-one in the public fields.
   */
  protected FragmentBuyTicketsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView categoryImageView, TextView categoryNameTextView, TextView categoryTextView,
      LayoutChangeAgencyBinding changeAgencyLayout, EmptyStateLayout emptyStateLayout,
      RecyclerView productListRecyclerView, SwipeRefreshLayout productListSwipeRefreshLayout,
      LinearLayout selectedCategoryInfoLayout, ConstraintLayout selectedCategoryLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryImageView = categoryImageView;
    this.categoryNameTextView = categoryNameTextView;
    this.categoryTextView = categoryTextView;
    this.changeAgencyLayout = changeAgencyLayout;
    this.emptyStateLayout = emptyStateLayout;
    this.productListRecyclerView = productListRecyclerView;
    this.productListSwipeRefreshLayout = productListSwipeRefreshLayout;
    this.selectedCategoryInfoLayout = selectedCategoryInfoLayout;
    this.selectedCategoryLayout = selectedCategoryLayout;
  }

  public abstract void setViewModel(@Nullable BuyTicketsViewModel viewModel);

  @NonNull
  public static FragmentBuyTicketsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBuyTicketsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Does the inflation for both overloads; parent supplies layout parameters and receives the
    // root only when attachToParent is true, as with LayoutInflater.
    return ViewDataBinding.<FragmentBuyTicketsBinding>inflateInternal(inflater, R.layout.fragment_buy_tickets, parent, attachToParent, component);
  }
}
