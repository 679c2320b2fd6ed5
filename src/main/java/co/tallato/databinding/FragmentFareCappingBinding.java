/*
 * Holds the two views of the fare cap list and the adapter variable, and provides inflate and bind
 * entry points through DataBindingUtil. Both inflate overloads end in inflateInternal with
 * R.layout.fragment_fare_capping. The shorter overload passes the default component.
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

import co.tallato.fare_capping.FareCappingAdapter;
import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Base type for the fare cap list binding (res/layout/fragment_fare_capping.xml), with its variable
 * adapter. FragmentFareCappingBindingImpl does the view lookup and the binding.
 */
public abstract class FragmentFareCappingBinding extends ViewDataBinding {
  @NonNull
  public final EmptyStateLayout emptyStateLayout;

  @NonNull
  public final RecyclerView fareCappingRecyclerView;

  /**
   * Written by the subclass's setAdapter, which also sets a dirty bit and asks for a rebind.
   * getAdapter only reads it.
   */
  @Bindable
  protected FareCappingAdapter mAdapter;

  /**
   * The subclass passes in the views it found, so these final fields stay fixed for the life of
   * the binding.
   */
  protected FragmentFareCappingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyStateLayout emptyStateLayout, RecyclerView fareCappingRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyStateLayout = emptyStateLayout;
    this.fareCappingRecyclerView = fareCappingRecyclerView;
  }

  /**
   * The adapter is not attached at once. The subclass sets it on the RecyclerView in its next
   * binding pass.
   */
  public abstract void setAdapter(@Nullable FareCappingAdapter adapter);

  @Nullable
  public FareCappingAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static FragmentFareCappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null if none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentFareCappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFareCappingBinding>inflateInternal(inflater,
        R.layout.fragment_fare_capping, root, attachToRoot, component);
  }

  /**
   * Binds a view that is already inflated. The result is this type only if the view comes from
   * fragment_fare_capping.
   */
  public static FragmentFareCappingBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
