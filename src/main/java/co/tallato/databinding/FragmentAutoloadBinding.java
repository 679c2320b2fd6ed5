/*
 * Looks up, by resource ID, each view the autoload screen needs from an inflated
 * R.layout.fragment_autoload tree and keeps them as typed public final fields, so screen code
 * reads views from fields instead of searching the tree. Control goes from either inflate overload
 * through LayoutInflater and then into bind, which finds every view in a fixed order and hands
 * them all to the private constructor. bind throws as soon as one required view cannot be found,
 * so an instance only exists when every field is non-null. The root must be an EmptyStateLayout,
 * and that same object is exposed both through getRoot and through the emptyStateLayout field.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import co.tallato.widgets.BMSpinner;
import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Instances come only from the static factories below, because the constructor is private; each
 * field is assigned once in the constructor and cannot change afterwards.
 */
public final class FragmentAutoloadBinding {
  /**
   * Top of the view tree that bind received; kept private and handed out only through getRoot,
   * which callers use to attach or return the screen's content.
   */
  private final EmptyStateLayout rootView;

  public final View amountBackgroundView;

  public final EditText amountEditText;

  public final TextView amountErrorTextView;

  public final HorizontalScrollView amountHorizontalScrollView;

  public final Button amountOtherButton;

  public final Group amountOtherGroup;

  public final TextView amountOtherTextView;

  public final RadioGroup amountRadioGroup;

  public final TextView autoloadAmountTextView;

  public final TextView autoloadBalanceTextView;

  public final TextView autoloadCardTextView;

  public final BMSpinner autoloadSpinner;

  public final View autoloadTypeBackgroundView;

  public final View balanceBackgroundView;

  public final EditText balanceEditText;

  public final TextView balanceErrorTextView;

  public final HorizontalScrollView balanceHorizontalScrollView;

  public final Button balanceOtherButton;

  public final Group balanceOtherGroup;

  public final TextView balanceOtherTextView;

  public final RadioGroup balanceRadioGroup;

  public final View calendarSpinnerBackgroundView;

  public final ImageView closeAmountImageView;

  public final ImageView closeBalanceImageView;

  public final ConstraintLayout currentAutoloadGroup;

  public final View currentAutoloadGroupDummyView;

  public final TextView currentAutoloadTextView;

  public final TextView currentAutoloadValueTextView;

  public final ImageView deleteAutoloadImageView;

  public final Button doneAmountButton;

  public final Button doneBalanceButton;

  /**
   * Same object as rootView: bind casts the root instead of searching for a child, so changing
   * visibility or state through this field changes the root itself.
   */
  public final EmptyStateLayout emptyStateLayout;

  public final TextView everyCalendarTextView;

  /**
   * Wraps the view found under R.id.include; the included layout's own views come from
   * AutoloadPaymentBinding.bind, so they are reached through this object and not as fields of this
   * class.
   */
  public final AutoloadPaymentBinding include;

  public final TextView paymentMethodTextView;

  public final Button saveAutoloadButton;

  public final ScrollView scrollView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final TextView textViewWalletBalanceUsageText;

  public final BMSpinner timeSpinner;

  public final Group timeSpinnerGroup;

  public final BMSpinner timeValueSpinner;

  /**
   * Takes the views in the same order that bind passes them; many parameters share a type such as
   * TextView or Button, so swapping two of the same type would still compile and bind the wrong
   * views to those fields.
   */
  private FragmentAutoloadBinding(EmptyStateLayout rootView, View amountBackgroundView,
      EditText amountEditText, TextView amountErrorTextView,
      HorizontalScrollView amountHorizontalScrollView, Button amountOtherButton,
      Group amountOtherGroup, TextView amountOtherTextView, RadioGroup amountRadioGroup,
      TextView autoloadAmountTextView, TextView autoloadBalanceTextView,
      TextView autoloadCardTextView, BMSpinner autoloadSpinner, View autoloadTypeBackgroundView,
      View balanceBackgroundView, EditText balanceEditText, TextView balanceErrorTextView,
      HorizontalScrollView balanceHorizontalScrollView, Button balanceOtherButton,
      Group balanceOtherGroup, TextView balanceOtherTextView, RadioGroup balanceRadioGroup,
      View calendarSpinnerBackgroundView, ImageView closeAmountImageView,
      ImageView closeBalanceImageView, ConstraintLayout currentAutoloadGroup,
      View currentAutoloadGroupDummyView, TextView currentAutoloadTextView,
      TextView currentAutoloadValueTextView, ImageView deleteAutoloadImageView,
      Button doneAmountButton, Button doneBalanceButton, EmptyStateLayout emptyStateLayout,
      TextView everyCalendarTextView, AutoloadPaymentBinding include,
      TextView paymentMethodTextView, Button saveAutoloadButton, ScrollView scrollView,
      SwipeRefreshLayout swipeRefreshLayout, TextView textViewWalletBalanceUsageText,
      BMSpinner timeSpinner, Group timeSpinnerGroup, BMSpinner timeValueSpinner) {
    this.rootView = rootView;
    this.amountBackgroundView = amountBackgroundView;
    this.amountEditText = amountEditText;
    this.amountErrorTextView = amountErrorTextView;
    this.amountHorizontalScrollView = amountHorizontalScrollView;
    this.amountOtherButton = amountOtherButton;
    this.amountOtherGroup = amountOtherGroup;
    this.amountOtherTextView = amountOtherTextView;
    this.amountRadioGroup = amountRadioGroup;
    this.autoloadAmountTextView = autoloadAmountTextView;
    this.autoloadBalanceTextView = autoloadBalanceTextView;
    this.autoloadCardTextView = autoloadCardTextView;
    this.autoloadSpinner = autoloadSpinner;
    this.autoloadTypeBackgroundView = autoloadTypeBackgroundView;
    this.balanceBackgroundView = balanceBackgroundView;
    this.balanceEditText = balanceEditText;
    this.balanceErrorTextView = balanceErrorTextView;
    this.balanceHorizontalScrollView = balanceHorizontalScrollView;
    this.balanceOtherButton = balanceOtherButton;
    this.balanceOtherGroup = balanceOtherGroup;
    this.balanceOtherTextView = balanceOtherTextView;
    this.balanceRadioGroup = balanceRadioGroup;
    this.calendarSpinnerBackgroundView = calendarSpinnerBackgroundView;
    this.closeAmountImageView = closeAmountImageView;
    this.closeBalanceImageView = closeBalanceImageView;
    this.currentAutoloadGroup = currentAutoloadGroup;
    this.currentAutoloadGroupDummyView = currentAutoloadGroupDummyView;
    this.currentAutoloadTextView = currentAutoloadTextView;
    this.currentAutoloadValueTextView = currentAutoloadValueTextView;
    this.deleteAutoloadImageView = deleteAutoloadImageView;
    this.doneAmountButton = doneAmountButton;
    this.doneBalanceButton = doneBalanceButton;
    this.emptyStateLayout = emptyStateLayout;
    this.everyCalendarTextView = everyCalendarTextView;
    this.include = include;
    this.paymentMethodTextView = paymentMethodTextView;
    this.saveAutoloadButton = saveAutoloadButton;
    this.scrollView = scrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textViewWalletBalanceUsageText = textViewWalletBalanceUsageText;
    this.timeSpinner = timeSpinner;
    this.timeSpinnerGroup = timeSpinnerGroup;
    this.timeValueSpinner = timeValueSpinner;
  }

  /**
   * Returns the EmptyStateLayout at the top of the inflated tree, which is also the object held in
   * emptyStateLayout.
   */
  public EmptyStateLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout parameters that the root declares for
   * a parent are not applied until something adds it to one.
   */
  public static FragmentAutoloadBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentAutoloadBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach always false, even when attachToParent is true, and adds the view by
    // hand below; passing parent still lets the inflater build layout parameters that fit that
    // parent.
    View root = inflater.inflate(R.layout.fragment_autoload, parent, false);
    // When attachToParent is true, parent must not be null, otherwise addView throws a
    // NullPointerException; the one-argument overload avoids this by passing null with false.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a required view is missing the exception is thrown
    // while the root is already in the parent.
    return bind(root);
  }

  /**
   * Walks the required IDs in a fixed order and stops at the first one with no matching view, so
   * the lookup order decides which ID the error names when several are missing. If every view
   * before the empty state step is found but the root is not an EmptyStateLayout, the cast there
   * throws a ClassCastException instead of the missing-view error.
   */
  public static FragmentAutoloadBinding bind(View rootView) {
    // Holds the ID being searched for at each step, so that after a break it still names the view
    // that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, landing on the
    // error code after it; only a run in which every lookup succeeds reaches the constructor call.
    missingId: {
      id = R.id.amountBackgroundView;
      // ViewBindings.findChildViewById returns null when no matching view exists; its generic
      // result is assigned straight to the declared type, so a view with the right ID but an
      // unrelated class fails with a ClassCastException rather than a break.
      View amountBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (amountBackgroundView == null) {
        break missingId;
      }

      id = R.id.amountEditText;
      EditText amountEditText = ViewBindings.findChildViewById(rootView, id);
      if (amountEditText == null) {
        break missingId;
      }

      id = R.id.amountErrorTextView;
      TextView amountErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountErrorTextView == null) {
        break missingId;
      }

      id = R.id.amountHorizontalScrollView;
      HorizontalScrollView amountHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (amountHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.amountOtherButton;
      Button amountOtherButton = ViewBindings.findChildViewById(rootView, id);
      if (amountOtherButton == null) {
        break missingId;
      }

      id = R.id.amountOtherGroup;
      // Group is a ConstraintLayout helper that controls the visibility of the views it
      // references; it still needs its own ID and is required like any other view.
      Group amountOtherGroup = ViewBindings.findChildViewById(rootView, id);
      if (amountOtherGroup == null) {
        break missingId;
      }

      id = R.id.amountOtherTextView;
      TextView amountOtherTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountOtherTextView == null) {
        break missingId;
      }

      id = R.id.amountRadioGroup;
      RadioGroup amountRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (amountRadioGroup == null) {
        break missingId;
      }

      id = R.id.autoloadAmountTextView;
      TextView autoloadAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoloadAmountTextView == null) {
        break missingId;
      }

      id = R.id.autoloadBalanceTextView;
      TextView autoloadBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoloadBalanceTextView == null) {
        break missingId;
      }

      id = R.id.autoloadCardTextView;
      TextView autoloadCardTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoloadCardTextView == null) {
        break missingId;
      }

      id = R.id.autoloadSpinner;
      BMSpinner autoloadSpinner = ViewBindings.findChildViewById(rootView, id);
      if (autoloadSpinner == null) {
        break missingId;
      }

      id = R.id.autoloadTypeBackgroundView;
      View autoloadTypeBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (autoloadTypeBackgroundView == null) {
        break missingId;
      }

      id = R.id.balanceBackgroundView;
      View balanceBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (balanceBackgroundView == null) {
        break missingId;
      }

      id = R.id.balanceEditText;
      EditText balanceEditText = ViewBindings.findChildViewById(rootView, id);
      if (balanceEditText == null) {
        break missingId;
      }

      id = R.id.balanceErrorTextView;
      TextView balanceErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (balanceErrorTextView == null) {
        break missingId;
      }

      id = R.id.balanceHorizontalScrollView;
      HorizontalScrollView balanceHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (balanceHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.balanceOtherButton;
      Button balanceOtherButton = ViewBindings.findChildViewById(rootView, id);
      if (balanceOtherButton == null) {
        break missingId;
      }

      id = R.id.balanceOtherGroup;
      Group balanceOtherGroup = ViewBindings.findChildViewById(rootView, id);
      if (balanceOtherGroup == null) {
        break missingId;
      }

      id = R.id.balanceOtherTextView;
      TextView balanceOtherTextView = ViewBindings.findChildViewById(rootView, id);
      if (balanceOtherTextView == null) {
        break missingId;
      }

      id = R.id.balanceRadioGroup;
      RadioGroup balanceRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (balanceRadioGroup == null) {
        break missingId;
      }

      id = R.id.calendarSpinnerBackgroundView;
      View calendarSpinnerBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (calendarSpinnerBackgroundView == null) {
        break missingId;
      }

      id = R.id.closeAmountImageView;
      ImageView closeAmountImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeAmountImageView == null) {
        break missingId;
      }

      id = R.id.closeBalanceImageView;
      ImageView closeBalanceImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeBalanceImageView == null) {
        break missingId;
      }

      id = R.id.currentAutoloadGroup;
      ConstraintLayout currentAutoloadGroup = ViewBindings.findChildViewById(rootView, id);
      if (currentAutoloadGroup == null) {
        break missingId;
      }

      id = R.id.currentAutoloadGroupDummyView;
      View currentAutoloadGroupDummyView = ViewBindings.findChildViewById(rootView, id);
      if (currentAutoloadGroupDummyView == null) {
        break missingId;
      }

      id = R.id.currentAutoloadTextView;
      TextView currentAutoloadTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentAutoloadTextView == null) {
        break missingId;
      }

      id = R.id.currentAutoloadValueTextView;
      TextView currentAutoloadValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentAutoloadValueTextView == null) {
        break missingId;
      }

      id = R.id.deleteAutoloadImageView;
      ImageView deleteAutoloadImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteAutoloadImageView == null) {
        break missingId;
      }

      id = R.id.doneAmountButton;
      Button doneAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (doneAmountButton == null) {
        break missingId;
      }

      id = R.id.doneBalanceButton;
      Button doneBalanceButton = ViewBindings.findChildViewById(rootView, id);
      if (doneBalanceButton == null) {
        break missingId;
      }

      // No lookup happens for the empty state view: the root itself is cast and used, so this step
      // can never cause a break.
      EmptyStateLayout emptyStateLayout = (EmptyStateLayout) rootView;

      id = R.id.everyCalendarTextView;
      TextView everyCalendarTextView = ViewBindings.findChildViewById(rootView, id);
      if (everyCalendarTextView == null) {
        break missingId;
      }

      // The included layout must first exist as a plain View, so a missing include breaks out like
      // any other missing view.
      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Finding the included layout's own children is left to AutoloadPaymentBinding.bind, so any
      // failure there comes from that method and not from this method's labeled block.
      AutoloadPaymentBinding binding_include = AutoloadPaymentBinding.bind(include);

      id = R.id.paymentMethodTextView;
      TextView paymentMethodTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTextView == null) {
        break missingId;
      }

      id = R.id.saveAutoloadButton;
      Button saveAutoloadButton = ViewBindings.findChildViewById(rootView, id);
      if (saveAutoloadButton == null) {
        break missingId;
      }

      // Only lookup that takes its ID from co.tallato.sdk.R instead of the app's R; the view in
      // the inflated tree must carry exactly that ID value or bind fails here.
      id = co.tallato.sdk.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textViewWalletBalanceUsageText;
      TextView textViewWalletBalanceUsageText = ViewBindings.findChildViewById(rootView, id);
      if (textViewWalletBalanceUsageText == null) {
        break missingId;
      }

      id = R.id.timeSpinner;
      BMSpinner timeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timeSpinner == null) {
        break missingId;
      }

      id = R.id.timeSpinnerGroup;
      Group timeSpinnerGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeSpinnerGroup == null) {
        break missingId;
      }

      id = R.id.timeValueSpinner;
      BMSpinner timeValueSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timeValueSpinner == null) {
        break missingId;
      }

      // Reached only when no break fired, so every argument is non-null; the root is cast again
      // for the private rootView field, giving the same object that is passed as emptyStateLayout.
      return new FragmentAutoloadBinding((EmptyStateLayout) rootView, amountBackgroundView,
          amountEditText, amountErrorTextView, amountHorizontalScrollView, amountOtherButton,
          amountOtherGroup, amountOtherTextView, amountRadioGroup, autoloadAmountTextView,
          autoloadBalanceTextView, autoloadCardTextView, autoloadSpinner,
          autoloadTypeBackgroundView, balanceBackgroundView, balanceEditText, balanceErrorTextView,
          balanceHorizontalScrollView, balanceOtherButton, balanceOtherGroup, balanceOtherTextView,
          balanceRadioGroup, calendarSpinnerBackgroundView, closeAmountImageView,
          closeBalanceImageView, currentAutoloadGroup, currentAutoloadGroupDummyView,
          currentAutoloadTextView, currentAutoloadValueTextView, deleteAutoloadImageView,
          doneAmountButton, doneBalanceButton, emptyStateLayout, everyCalendarTextView,
          binding_include, paymentMethodTextView, saveAutoloadButton, scrollView,
          swipeRefreshLayout, textViewWalletBalanceUsageText, timeSpinner, timeSpinnerGroup,
          timeValueSpinner);
    }
    // getResourceName turns the last stored ID into its full name in the form
    // package:id/entryName, so the message names the missing view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying that name; neither inflate overload catches it, so
    // it reaches whoever called inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
