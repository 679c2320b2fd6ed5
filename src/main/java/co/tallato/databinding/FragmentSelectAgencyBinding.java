/*
 * Declares the agency list binding's view fields and its adapter variable. It creates instances
 * either by inflating fragment_select_agency or by binding a view that already exists. The
 * concrete setter in FragmentSelectAgencyBindingImpl stores the adapter into mAdapter and
 * schedules the rebind that hands it to the RecyclerView.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.tallato.select_agency.AgencyListAdapter;
import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Base type for the agency list binding (res/layout/fragment_select_agency.xml), with its variable
 * adapter. FragmentSelectAgencyBindingImpl does the view lookup and the binding.
 */
public abstract class FragmentSelectAgencyBinding extends ViewDataBinding {
  @NonNull
  public final EmptyStateLayout emptyStateLayout;

  @NonNull
  public final RecyclerView agencyRecyclerView;

  /**
   * Written only through setAdapter. It is null until the first call, and getAdapter returns
   * whatever was set last.
   */
  @Bindable
  protected AgencyListAdapter mAdapter;

  protected FragmentSelectAgencyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyStateLayout emptyStateLayout, RecyclerView agencyRecyclerView) {
    // The local field count comes from the subclass, which passes 0 because nothing here is
    // observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyStateLayout = emptyStateLayout;
    this.agencyRecyclerView = agencyRecyclerView;
  }

  public abstract void setAdapter(@Nullable AgencyListAdapter adapter);

  @Nullable
  public AgencyListAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static FragmentSelectAgencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSelectAgencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the subclass instance for fragment_select_agency. root and attachToRoot act as in
    // LayoutInflater.inflate.
    return ViewDataBinding.<FragmentSelectAgencyBinding>inflateInternal(inflater,
        R.layout.fragment_select_agency, root, attachToRoot, component);
  }

  /**
   * For a view already inflated from fragment_select_agency.
   */
  public static FragmentSelectAgencyBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
