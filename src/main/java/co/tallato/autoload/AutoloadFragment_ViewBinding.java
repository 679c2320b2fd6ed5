/*
 * Connects an AutoloadFragment to the views of its inflated layout using ButterKnife helpers. The
 * constructor looks up each required id under the source view, casts it to the expected widget
 * class and stores it in a fragment field. For ten views it also installs a debounced click
 * listener that forwards to a fragment method. The views that carry listeners are kept in private
 * fields so that unbind can detach them. unbind may run once per instance; after it, the
 * fragment's bound view fields are null and these listeners no longer reach it.
 */
package co.tallato.autoload;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

public class AutoloadFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. It is non-null from construction until unbind, and
   * unbind uses its null value to detect a second call.
   */
  private AutoloadFragment target;

  /**
   * Each of these View fields holds a view that got a click listener. They are kept only so unbind
   * can reset that listener, so a plain View type is enough.
   */
  private View viewButtonDeleteAutoload;

  private View viewButtonDoneAmount;

  private View viewButtonDoneBalance;

  private View viewButtonPaymentOption;

  private View viewTextViewSplitPayments;

  private View viewButtonSaveAutoload;

  private View viewButtonOtherAmount;

  private View viewButtonOtherBalance;

  /**
   * The two close icons are held only here: the fragment gets no field for them, only their click
   * callbacks.
   */
  private View viewImageViewCloseAmount;

  private View viewImageViewCloseBalance;

  /**
   * source must be a root that contains every id looked up below. Each lookup is required, so a
   * missing id or a view of another class throws IllegalStateException with the quoted
   * description, such as "field 'emptyStateLayout'". Lookups run in order, so if the lookup for
   * buttonDoneAmount fails, the fields bound before it stay set and the later ones are never
   * assigned. target is final so the anonymous listeners can capture it.
   */
  public AutoloadFragment_ViewBinding(final AutoloadFragment target, View source) {
    this.target = target;

    // Some ids come from the imported org.octa.tallato.R and others from co.tallato.R. Both are
    // resolved against the same source, so each view only has to exist somewhere in this
    // hierarchy.
    target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.emptyStateLayout, "field 'emptyStateLayout'", EmptyStateLayout.class);
    // view is reused for every clickable lookup. castView checks the type for the fragment field,
    // while the uncast view receives the listener and is stored for unbind.
    View view;
    // The description names both the field and the method, so a failure for this id points a
    // reader at both.
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonDeleteAutoload, "field 'buttonDeleteAutoload' and method 'onDeleteAutoloadClickListener'");
    target.buttonDeleteAutoload = Utils.castView(view, co.tallato.R.id.buttonDeleteAutoload, "field 'buttonDeleteAutoload'", Button.class);
    viewButtonDeleteAutoload = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable it posts after an
    // accepted click has run. Its flag is shared, so a near-simultaneous tap on another debounced
    // view is dropped too. The clicked view p0 is ignored, and the fragment method is called
    // directly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteAutoloadClickListener();
      }
    });
    // The amount panel is bound next: the options and "other" layouts, the entry field, the error
    // and other-amount texts, the done button and the radio group.
    target.constraintLayoutAutoloadOptionsAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutAutoloadOptionsAmount, "field 'constraintLayoutAutoloadOptionsAmount'", ConstraintLayout.class);
    target.constraintLayoutAutoloadAmountOther = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutAutoloadAmountOther, "field 'constraintLayoutAutoloadAmountOther'", ConstraintLayout.class);
    target.editTextOtherAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.editTextOtherAmount, "field 'editTextOtherAmount'", EditText.class);
    target.textViewErrorAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewErrorAmount, "field 'textViewErrorAmount'", TextView.class);
    target.textViewOtherAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewOtherAmount, "field 'textViewOtherAmount'", TextView.class);
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonDoneAmount, "field 'buttonDoneAmount' and method 'onDoneAmountClickListener'");
    target.buttonDoneAmount = Utils.castView(view, co.tallato.R.id.buttonDoneAmount, "field 'buttonDoneAmount'", Button.class);
    viewButtonDoneAmount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneAmountClickListener();
      }
    });
    target.radioGroupAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.radioGroupAmount, "field 'radioGroupAmount'", RadioGroup.class);
    // The balance panel mirrors the amount panel, with one field for each amount-side view, using
    // the Balance ids.
    target.constraintLayoutAutoloadOptionsBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutAutoloadOptionsBalance, "field 'constraintLayoutAutoloadOptionsBalance'", ConstraintLayout.class);
    target.constraintLayoutAutoloadOtherBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutAutoloadOtherBalance, "field 'constraintLayoutAutoloadOtherBalance'", ConstraintLayout.class);
    target.editTextOtherBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.editTextOtherBalance, "field 'editTextOtherBalance'", EditText.class);
    target.textViewErrorBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewErrorBalance, "field 'textViewErrorBalance'", TextView.class);
    target.textViewOtherBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewOtherBalance, "field 'textViewOtherBalance'", TextView.class);
    // Same shape as the amount done button, but it forwards to onDoneBalanceClickListener.
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonDoneBalance, "field 'buttonDoneBalance' and method 'onDoneBalanceClickListener'");
    target.buttonDoneBalance = Utils.castView(view, co.tallato.R.id.buttonDoneBalance, "field 'buttonDoneBalance'", Button.class);
    viewButtonDoneBalance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneBalanceClickListener();
      }
    });
    target.radioGroupBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.radioGroupBalance, "field 'radioGroupBalance'", RadioGroup.class);
    // The payment option button forwards to onPaymentOptionClickListener, and the payment state
    // layout follows it.
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonPaymentOption, "field 'buttonPaymentOption' and method 'onPaymentOptionClickListener'");
    target.buttonPaymentOption = Utils.castView(view, co.tallato.R.id.buttonPaymentOption, "field 'buttonPaymentOption'", Button.class);
    viewButtonPaymentOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentOptionClickListener();
      }
    });
    target.constraintLayoutPaymentState = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutPaymentState, "field 'constraintLayoutPaymentState'", ConstraintLayout.class);
    // This id comes from co.tallato.data.R rather than co.tallato.R, but the view must still be
    // inside this layout.
    target.progressBar = Utils.findRequiredViewAsType(source, co.tallato.data.R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The field progressBarLoadAutoloadAmount receives the view whose id is
    // progressBarLoadReloadAmount. Because the field and id names differ, renaming either side
    // must keep this pairing intact.
    target.progressBarLoadAutoloadAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.progressBarLoadReloadAmount, "field 'progressBarLoadAutoloadAmount'", ProgressBar.class);
    target.progressBarLoadBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.progressBarLoadBalance, "field 'progressBarLoadBalance'", ProgressBar.class);
    target.textViewErrorLoadingAutoLoad = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewErrorLoadingAutoLoad, "field 'textViewErrorLoadingAutoLoad'", TextView.class);
    target.textViewErrorLoadingAutoLoadBalance = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewErrorLoadingAutoLoadBalance, "field 'textViewErrorLoadingAutoLoadBalance'", TextView.class);
    target.imageViewError = Utils.findRequiredViewAsType(source, co.tallato.R.id.imageViewError, "field 'imageViewError'", ImageView.class);
    target.textViewPaymentState = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewPaymentState, "field 'textViewPaymentState'", TextView.class);
    // The first payment card block: layout, image, number, label, expiration, CVV entry, and the
    // amount label and entry.
    target.constraintLayoutPaymentCard = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutPaymentCard, "field 'constraintLayoutPaymentCard'", ConstraintLayout.class);
    target.imageViewCard = Utils.findRequiredViewAsType(source, R.id.imageViewCard, "field 'imageViewCard'", ImageView.class);
    target.textViewCardNumber = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewCardNumber, "field 'textViewCardNumber'", TextView.class);
    target.textViewLabel = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewLabel, "field 'textViewLabel'", TextView.class);
    target.textViewExpiration = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewExpiration, "field 'textViewExpiration'", TextView.class);
    target.editTextCVV = Utils.findRequiredViewAsType(source, R.id.editTextCVV, "field 'editTextCVV'", EditText.class);
    target.textViewFirstEnterAmountLabel = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewFirstEnterAmountLabel, "field 'textViewFirstEnterAmountLabel'", TextView.class);
    target.editTextFirstCardAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.editTextFirstCardAmount, "field 'editTextFirstCardAmount'", EditText.class);
    // The second card block binds the same set of views for a second card, under the Second ids.
    target.constraintLayoutSecondPaymentCard = Utils.findRequiredViewAsType(source, co.tallato.R.id.constraintLayoutSecondPaymentCard, "field 'constraintLayoutSecondPaymentCard'", ConstraintLayout.class);
    target.imageViewSecondCard = Utils.findRequiredViewAsType(source, co.tallato.R.id.imageViewSecondCard, "field 'imageViewSecondCard'", ImageView.class);
    target.textViewSecondCardNumber = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewSecondCardNumber, "field 'textViewSecondCardNumber'", TextView.class);
    target.textViewSecondCardLabel = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewSecondCardLabel, "field 'textViewSecondCardLabel'", TextView.class);
    target.textViewSecondCardExpiration = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewSecondCardExpiration, "field 'textViewSecondCardExpiration'", TextView.class);
    target.editTextSecondCardCVV = Utils.findRequiredViewAsType(source, co.tallato.R.id.editTextSecondCardCVV, "field 'editTextSecondCardCVV'", EditText.class);
    target.textViewSecondEnterAmountLabel = Utils.findRequiredViewAsType(source, co.tallato.R.id.textViewSecondEnterAmountLabel, "field 'textViewSecondEnterAmountLabel'", TextView.class);
    target.editTextSecondCardAmount = Utils.findRequiredViewAsType(source, co.tallato.R.id.editTextSecondCardAmount, "field 'editTextSecondCardAmount'", EditText.class);
    // A TextView gets a click listener here. castView still checks that it is a TextView so the
    // fragment field type matches.
    view = Utils.findRequiredView(source, co.tallato.R.id.textViewSplitPayments, "field 'textViewSplitPayments' and method 'onClickSplitPayments'");
    target.textViewSplitPayments = Utils.castView(view, co.tallato.R.id.textViewSplitPayments, "field 'textViewSplitPayments'", TextView.class);
    viewTextViewSplitPayments = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSplitPayments();
      }
    });
    // The save button forwards to onSaveAutoloadClickListener. The same capture-and-store pattern
    // keeps the view for unbind.
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonSaveAutoload, "field 'buttonSaveAutoload' and method 'onSaveAutoloadClickListener'");
    target.buttonSaveAutoload = Utils.castView(view, co.tallato.R.id.buttonSaveAutoload, "field 'buttonSaveAutoload'", Button.class);
    viewButtonSaveAutoload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveAutoloadClickListener();
      }
    });
    // buttonRetryAutoLoad is bound as a field only. No click listener is installed for it here, so
    // unbind only nulls the field.
    target.buttonRetryAutoLoad = Utils.findRequiredViewAsType(source, co.tallato.R.id.buttonRetryAutoLoad, "field 'buttonRetryAutoLoad'", Button.class);
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonOtherAmount, "field 'buttonOtherAmount' and method 'onOtherAmountClickListener'");
    target.buttonOtherAmount = Utils.castView(view, co.tallato.R.id.buttonOtherAmount, "field 'buttonOtherAmount'", Button.class);
    viewButtonOtherAmount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherAmountClickListener();
      }
    });
    view = Utils.findRequiredView(source, co.tallato.R.id.buttonOtherBalance, "field 'buttonOtherBalance' and method 'onOtherBalanceClickListener'");
    target.buttonOtherBalance = Utils.castView(view, co.tallato.R.id.buttonOtherBalance, "field 'buttonOtherBalance'", Button.class);
    viewButtonOtherBalance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherBalanceClickListener();
      }
    });
    // swipeRefreshLayout is resolved with the imported R, like emptyStateLayout, imageViewCard and
    // editTextCVV.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The description names only the method, since this icon has no fragment field. A missing id
    // throws with "method 'onCloseAmountClickListener'".
    view = Utils.findRequiredView(source, co.tallato.R.id.imageViewCloseAmount, "method 'onCloseAmountClickListener'");
    viewImageViewCloseAmount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseAmountClickListener();
      }
    });
    // This is the balance-side counterpart of the close-amount icon, and it is kept only in
    // viewImageViewCloseBalance.
    view = Utils.findRequiredView(source, co.tallato.R.id.imageViewCloseBalance, "method 'onCloseBalanceClickListener'");
    viewImageViewCloseBalance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseBalanceClickListener();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and this.target is nulled before anything else. A repeated
    // call then throws "Bindings already cleared." instead of clearing the fields twice.
    AutoloadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every fragment field assigned in the constructor is cleared, so the fragment keeps no
    // reference into the view tree. Any field added to the constructor needs a matching null here.
    target.emptyStateLayout = null;
    target.buttonDeleteAutoload = null;
    target.constraintLayoutAutoloadOptionsAmount = null;
    target.constraintLayoutAutoloadAmountOther = null;
    target.editTextOtherAmount = null;
    target.textViewErrorAmount = null;
    target.textViewOtherAmount = null;
    target.buttonDoneAmount = null;
    target.radioGroupAmount = null;
    target.constraintLayoutAutoloadOptionsBalance = null;
    target.constraintLayoutAutoloadOtherBalance = null;
    target.editTextOtherBalance = null;
    target.textViewErrorBalance = null;
    target.textViewOtherBalance = null;
    target.buttonDoneBalance = null;
    target.radioGroupBalance = null;
    target.buttonPaymentOption = null;
    target.constraintLayoutPaymentState = null;
    target.progressBar = null;
    target.progressBarLoadAutoloadAmount = null;
    target.progressBarLoadBalance = null;
    target.textViewErrorLoadingAutoLoad = null;
    target.textViewErrorLoadingAutoLoadBalance = null;
    target.imageViewError = null;
    target.textViewPaymentState = null;
    target.constraintLayoutPaymentCard = null;
    target.imageViewCard = null;
    target.textViewCardNumber = null;
    target.textViewLabel = null;
    target.textViewExpiration = null;
    target.editTextCVV = null;
    target.textViewFirstEnterAmountLabel = null;
    target.editTextFirstCardAmount = null;
    target.constraintLayoutSecondPaymentCard = null;
    target.imageViewSecondCard = null;
    target.textViewSecondCardNumber = null;
    target.textViewSecondCardLabel = null;
    target.textViewSecondCardExpiration = null;
    target.editTextSecondCardCVV = null;
    target.textViewSecondEnterAmountLabel = null;
    target.editTextSecondCardAmount = null;
    target.textViewSplitPayments = null;
    target.buttonSaveAutoload = null;
    target.buttonRetryAutoLoad = null;
    target.buttonOtherAmount = null;
    target.buttonOtherBalance = null;
    target.swipeRefreshLayout = null;

    // Each anonymous listener captures the fragment. Left in place, a listener would keep the
    // fragment reachable from its view and could call into a fragment whose view fields are now
    // null. Each view field is nulled right after its listener is reset, so this binding lets go
    // of the views as well.
    viewButtonDeleteAutoload.setOnClickListener(null);
    viewButtonDeleteAutoload = null;
    viewButtonDoneAmount.setOnClickListener(null);
    viewButtonDoneAmount = null;
    viewButtonDoneBalance.setOnClickListener(null);
    viewButtonDoneBalance = null;
    viewButtonPaymentOption.setOnClickListener(null);
    viewButtonPaymentOption = null;
    viewTextViewSplitPayments.setOnClickListener(null);
    viewTextViewSplitPayments = null;
    viewButtonSaveAutoload.setOnClickListener(null);
    viewButtonSaveAutoload = null;
    viewButtonOtherAmount.setOnClickListener(null);
    viewButtonOtherAmount = null;
    viewButtonOtherBalance.setOnClickListener(null);
    viewButtonOtherBalance = null;
    viewImageViewCloseAmount.setOnClickListener(null);
    viewImageViewCloseAmount = null;
    viewImageViewCloseBalance.setOnClickListener(null);
    viewImageViewCloseBalance = null;
  }
}
