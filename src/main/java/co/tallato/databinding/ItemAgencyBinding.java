/*
 * Declares the agency row binding that callers hold: the agencyNameTextView field, the agency
 * variable, and static factories. Both inflate overloads end in ViewDataBinding.inflateInternal
 * with item_agency, which gives back the concrete subclass. bind wraps a view that was already
 * inflated from this layout. mAgency is written by the subclass's setAgency and read by getAgency
 * and by the subclass when it rebinds.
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

import co.tallato.domain.model.agency.Agency;

import org.octa.tallato.R;

/**
 * Base type for an agency row binding (res/layout/item_agency.xml), with its variable agency.
 * ItemAgencyBindingImpl does the view lookup and the binding.
 */
public abstract class ItemAgencyBinding extends ViewDataBinding {
  @NonNull
  public final TextView agencyNameTextView;

  @Bindable
  protected Agency mAgency;

  protected ItemAgencyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView agencyNameTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agencyNameTextView = agencyNameTextView;
  }

  /**
   * Implementations must store the value, mark it dirty and schedule a rebind so the row text
   * follows the new agency.
   */
  public abstract void setAgency(@Nullable Agency agency);

  @Nullable
  public Agency getAgency() {
    return mAgency;
  }

  @NonNull
  public static ItemAgencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default DataBindingComponent set through DataBindingUtil, which
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAgencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which binding class the library builds. The generic type only casts
    // the result.
    return ViewDataBinding.<ItemAgencyBinding>inflateInternal(inflater,
        R.layout.item_agency, root, attachToRoot, component);
  }

  public static ItemAgencyBinding bind(@NonNull View view) {
    // Returns the binding for a view inflated from a data-binding layout. The view must come from
    // item_agency for the result to be this type.
    return DataBindingUtil.bind(view);
  }
}
