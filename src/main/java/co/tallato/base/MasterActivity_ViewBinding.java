/*
 * Binds MasterActivity's view fields to views found in a given layout and clears them again. The
 * constructor looks up seven ids in source, each required and cast to the field's type, and unbind
 * nulls the same seven fields. unbind works once; a second call throws IllegalStateException.
 */
package co.tallato.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.tallato.widgets.LinearRecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.octa.tallato.R;

public class MasterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private MasterActivity target;

  public MasterActivity_ViewBinding(MasterActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type; the quoted field name is used in
    // that error message.
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.ivNavBranding = Utils.findRequiredViewAsType(source, R.id.iv_nav_branding, "field 'ivNavBranding'", ImageView.class);
    target.llNavHeader = Utils.findRequiredViewAsType(source, R.id.ll_nav_header, "field 'llNavHeader'", LinearLayout.class);
    target.navigationList = Utils.findRequiredViewAsType(source, R.id.navigation_recycler_view, "field 'navigationList'", LinearRecyclerView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    MasterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind reaches the guard above.
    this.target = null;

    target.navigationView = null;
    target.toolbar = null;
    target.drawer = null;
    target.ivNavBranding = null;
    target.llNavHeader = null;
    target.navigationList = null;
    target.coordinatorLayout = null;
  }
}
