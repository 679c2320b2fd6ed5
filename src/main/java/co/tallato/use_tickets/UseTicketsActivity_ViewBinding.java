/*
 * Binds the three @BindView fields of UseTicketsActivity to views in the source view after the
 * base binding runs, and nulls them again on unbind.
 */
package co.tallato.use_tickets;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import co.tallato.base.MasterActivity_ViewBinding;

import com.google.android.material.tabs.TabLayout;

import org.octa.tallato.R;

public class UseTicketsActivity_ViewBinding extends MasterActivity_ViewBinding {
  private UseTicketsActivity target;

  public UseTicketsActivity_ViewBinding(UseTicketsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if the id is missing or the view has another type, naming the field in the
    // error.
    target.fragment = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'fragment'", FrameLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.bottomSheetBtn = Utils.findRequiredViewAsType(source, R.id.elertsBottomSheet, "field 'bottomSheetBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    UseTicketsActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment = null;
    target.tabLayout = null;
    target.bottomSheetBtn = null;

    // Base bindings are cleared only after this class's fields.
    super.unbind();
  }
}
