/*
 * Holds the root layout and view button of the notification detail screen, together with the
 * notification variable. It inflates or binds that layout through DataBindingUtil. Both inflate
 * overloads end in inflateInternal with R.layout.fragment_notification_detail, and the shorter one
 * passes the default component.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import co.tallato.domain.model.notification.Notification;

import org.octa.tallato.R;

/**
 * Base type for the notification detail binding (res/layout/fragment_notification_detail.xml),
 * with its variable notification. FragmentNotificationDetailBindingImpl does the view lookup and
 * the bindings.
 */
public abstract class FragmentNotificationDetailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button viewNotification;

  /**
   * Set by the subclass's setNotification. getNotification reads this field and returns null until
   * a notification is set.
   */
  @Bindable
  protected Notification mNotification;

  /**
   * The subclass passes in the views it found, so these final fields stay fixed for the life of
   * the binding.
   */
  protected FragmentNotificationDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout rootLayout, Button viewNotification) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.viewNotification = viewNotification;
  }

  /**
   * Storing the notification and scheduling the rebind are left to the subclass.
   */
  public abstract void setNotification(@Nullable Notification notification);

  @Nullable
  public Notification getNotification() {
    return mNotification;
  }

  @NonNull
  public static FragmentNotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null if none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNotificationDetailBinding>inflateInternal(inflater,
        R.layout.fragment_notification_detail, root, attachToRoot, component);
  }

  /**
   * Binds a view that is already inflated. The result is this type only if the view comes from
   * fragment_notification_detail.
   */
  public static FragmentNotificationDetailBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
