/*
 * Declares the views and two bindable variables for a card action screen backed by
 * BlockUnblockCardViewModel: the view model itself and a CardStateUiConfiguration nested inside
 * it. Inflation goes through the three-argument inflate, which passes the default binding
 * component to the four-argument form, and that form asks ViewDataBinding.inflateInternal to build
 * R.layout.fragment_card_action. A concrete subclass supplies the views through the protected
 * constructor and must implement both setters, and each variable is set separately.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel;
import co.tallato.widgets.ProgressViewLayout;

import org.octa.tallato.R;

public abstract class FragmentCardActionBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView firstImageView;

  @NonNull
  public final ImageView secondImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Button secondActionButton;

  @NonNull
  public final Button thirdActionButton;

  @NonNull
  public final ProgressViewLayout progressLayout;

  @NonNull
  public final TextView messageTextView;

  @Bindable
  protected BlockUnblockCardViewModel mViewModel;

  /**
   * Kept apart from mViewModel, so the configuration can be replaced without replacing the view
   * model; it is null until setUiConfig runs.
   */
  @Bindable
  protected BlockUnblockCardViewModel.CardStateUiConfiguration mUiConfig;

  protected FragmentCardActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageView firstImageView, ImageView secondImageView,
      TextView titleTextView, Button secondActionButton, Button thirdActionButton,
      ProgressViewLayout progressLayout, TextView messageTextView) {
    // The view arguments are stored one-to-one in the public fields, while the first three go
    // unchanged to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.firstImageView = firstImageView;
    this.secondImageView = secondImageView;
    this.titleTextView = titleTextView;
    this.secondActionButton = secondActionButton;
    this.thirdActionButton = thirdActionButton;
    this.progressLayout = progressLayout;
    this.messageTextView = messageTextView;
  }

  public abstract void setViewModel(@Nullable BlockUnblockCardViewModel viewModel);

  /**
   * Both setters are abstract here, so what happens when either value changes is decided entirely
   * by the implementing subclass.
   */
  public abstract void setUiConfig(
      @Nullable BlockUnblockCardViewModel.CardStateUiConfiguration uiConfig);

  @NonNull
  public static FragmentCardActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Supplies the default component so callers need not pass one; the four-argument overload is
    // the deprecated route.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCardActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflation is done by ViewDataBinding.inflateInternal for the fragment_card_action layout;
    // parent and attachToParent keep the usual LayoutInflater meaning.
    return ViewDataBinding.<FragmentCardActionBinding>inflateInternal(inflater, R.layout.fragment_card_action, parent, attachToParent, component);
  }
}
