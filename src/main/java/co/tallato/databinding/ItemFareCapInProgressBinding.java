/*
 * Declares the binding for the row of a partly used fare cap: the labelCountStarted and
 * labelCountEnds views reached by id, the bindingData variable, and static factories. Both inflate
 * overloads reach ViewDataBinding.inflateInternal with item_fare_cap_in_progress, which gives back
 * the concrete subclass. bind wraps a view that was already inflated. The subclass writes
 * mBindingData and rebinds the row's texts from it.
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
 * Base type for the row of a fare cap part used (res/layout/item_fare_cap_in_progress.xml), with its variable
 * bindingData. ItemFareCapInProgressBindingImpl does the view lookup and the binding.
 */
public abstract class ItemFareCapInProgressBinding extends ViewDataBinding {
  /**
   * One of the two views the subclass finds through its id table and not through a binding
   * expression. It receives no value from bindingData here.
   */
  @NonNull
  public final TextView labelCountStarted;

  @NonNull
  public final TextView labelCountEnds;

  /**
   * Exposed to observers as the bindingData property through notifyPropertyChanged(BR.bindingData)
   * in the subclass.
   */
  @Bindable
  protected FareCappingBindingData mBindingData;

  protected ItemFareCapInProgressBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView labelCountStarted, TextView labelCountEnds) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelCountStarted = labelCountStarted;
    this.labelCountEnds = labelCountEnds;
  }

  /**
   * Implementations store the value, set a dirty bit and request a rebind.
   */
  public abstract void setBindingData(@Nullable FareCappingBindingData bindingData);

  @Nullable
  public FareCappingBindingData getBindingData() {
    return mBindingData;
  }

  @NonNull
  public static ItemFareCapInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemFareCapInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding class is built. The type argument only casts the result.
    return ViewDataBinding.<ItemFareCapInProgressBinding>inflateInternal(inflater,
        R.layout.item_fare_cap_in_progress, root, attachToRoot, component);
  }

  public static ItemFareCapInProgressBinding bind(@NonNull View view) {
    // Works only on a view inflated from this layout, because the type of the returned binding
    // follows the view's layout.
    return DataBindingUtil.bind(view);
  }
}
