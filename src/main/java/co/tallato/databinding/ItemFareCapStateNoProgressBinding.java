/*
 * Declares the binding for the row of a fare cap with nothing used: no view fields, only the
 * bindingData variable and static factories. The inflate overloads pass
 * item_fare_cap_state_no_progress to ViewDataBinding.inflateInternal, which returns the concrete
 * subclass. bind wraps a view that was already inflated. The subclass writes mBindingData and
 * rebinds the row from it.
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
 * Base type for the row of a fare cap with nothing used yet (res/layout/item_fare_cap_state_no_progress.xml), with its variable
 * bindingData. ItemFareCapStateNoProgressBindingImpl does the view lookup and the binding.
 */
public abstract class ItemFareCapStateNoProgressBinding extends ViewDataBinding {
  /**
   * Written only by the subclass setter, which also notifies observers under BR.bindingData.
   */
  @Bindable
  protected FareCappingBindingData mBindingData;

  /**
   * Takes no view arguments, because every view in this row is bound by expression and kept
   * privately by the subclass.
   */
  protected ItemFareCapStateNoProgressBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the value, set a dirty bit and request a rebind.
   */
  public abstract void setBindingData(@Nullable FareCappingBindingData bindingData);

  @Nullable
  public FareCappingBindingData getBindingData() {
    return mBindingData;
  }

  @NonNull
  public static ItemFareCapStateNoProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component held by DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemFareCapStateNoProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects the concrete binding class.
    return ViewDataBinding.<ItemFareCapStateNoProgressBinding>inflateInternal(inflater,
        R.layout.item_fare_cap_state_no_progress, root, attachToRoot, component);
  }

  public static ItemFareCapStateNoProgressBinding bind(@NonNull View view) {
    // Expects a view inflated from item_fare_cap_state_no_progress.
    return DataBindingUtil.bind(view);
  }
}
