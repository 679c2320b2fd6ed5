/*
 * Declares the binding for the row of a reached fare cap: one view found by id (passExpires), the
 * bindingData variable, and static factories. The inflate overloads pass
 * item_fare_cap_state_complete to ViewDataBinding.inflateInternal, which returns the concrete
 * subclass. bind wraps a view that was already inflated. mBindingData is written by the subclass's
 * setter and read back by getBindingData and the rebind.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import co.tallato.domain.model.fare_capping.FareCappingBindingData;

import org.octa.tallato.R;

/**
 * Base type for the row of a reached fare cap (res/layout/item_fare_cap_state_complete.xml), with its variable
 * bindingData. ItemFareCapStateCompleteBindingImpl does the view lookup and the binding.
 */
public abstract class ItemFareCapStateCompleteBinding extends ViewDataBinding {
  /**
   * Reached by id only. No expression in the subclass writes to it.
   */
  @NonNull
  public final TextView passExpires;

  /**
   * Observers are notified under BR.bindingData when the subclass setter runs.
   */
  @Bindable
  protected FareCappingBindingData mBindingData;

  protected ItemFareCapStateCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView passExpires) {
    super(_bindingComponent, _root, _localFieldCount);
    this.passExpires = passExpires;
  }

  /**
   * Implementations must mark the binding dirty and request a rebind after storing the value.
   */
  public abstract void setBindingData(@Nullable FareCappingBindingData bindingData);

  @Nullable
  public FareCappingBindingData getBindingData() {
    return mBindingData;
  }

  @NonNull
  public static ItemFareCapStateCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil holds, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemFareCapStateCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id determines the concrete binding class.
    return ViewDataBinding.<ItemFareCapStateCompleteBinding>inflateInternal(inflater,
        R.layout.item_fare_cap_state_complete, root, attachToRoot, component);
  }

  public static ItemFareCapStateCompleteBinding bind(@NonNull View view) {
    // Expects a view inflated from item_fare_cap_state_complete.
    return DataBindingUtil.bind(view);
  }
}
