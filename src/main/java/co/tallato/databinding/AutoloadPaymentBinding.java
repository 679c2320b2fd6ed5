/*
 * Binds the views of a payment screen whose root is a ConstraintLayout: two card sections (amount
 * and CVV entry, number, expiration, label, image), a split-payment switch, a progress bar, status
 * texts and a payment option button. The static bind method is the only way to build an instance.
 * It looks up every required child by id and fails on the first one absent, and the private
 * constructor only stores what bind found. Callers must pass a root that is already inflated,
 * because the class does no inflation of its own.
 */
package co.tallato.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

/**
 * Holds one reference per required view, each final and set once in the constructor. A binding
 * always reflects the view tree it was built from, so if the layout is inflated again, a new
 * binding must be made with bind.
 */
public final class AutoloadPaymentBinding {
    /**
     * The root handed to bind, kept only after the cast to ConstraintLayout succeeded. Unlike the
     * child views, it is private.
     */
    private final ConstraintLayout rootView;

    public final Button buttonPaymentOption;

    public final EditText editTextFirstCardAmount;

    public final EditText editTextFirstCardCVV;

    public final EditText editTextSecondCardAmount;

    public final EditText editTextSecondCardCVV;

    public final ConstraintLayout firstPaymentMethodLayout;

    /**
     * A Guideline only positions other views, yet it is bound like any other required child, so
     * removing it from the layout makes bind throw even though it draws nothing.
     */
    public final Guideline guideline3;

    public final ImageView imageViewFirstCard;

    public final ImageView imageViewSecondCard;

    /**
     * Typed as plain View, so a view of any class carrying this id satisfies the lookup without a
     * type mismatch.
     */
    public final View paymentBackgroundView;

    public final LinearLayout paymentHeader;

    public final ProgressBar progressBar;

    public final ConstraintLayout secondPaymentMethodLayout;

    /**
     * The framework Switch. The lookup's generic result is cast to this type at the assignment in
     * bind, so a view of an unrelated class with this id fails there with ClassCastException.
     */
    public final Switch splitPaymentSwitch;

    public final TextView textViewFirstCardAmountLabel;

    public final TextView textViewFirstCardExpiration;

    public final TextView textViewFirstCardLabel;

    public final TextView textViewFirstCardNumber;

    public final TextView textViewPayment;

    public final TextView textViewPaymentMessage;

    public final TextView textViewPaymentState;

    public final TextView textViewSecondCardAmountLabel;

    public final TextView textViewSecondCardExpiration;

    public final TextView textViewSecondCardLabel;

    public final TextView textViewSecondCardNumber;

    public final TextView textViewSwitchLabel;

    /**
     * Private so that instances come only from bind, which has already checked that every argument
     * is non-null. The parameter order must match the call at the end of bind exactly: twelve
     * TextViews and four EditTexts share types, so a swapped pair would compile and silently bind
     * the wrong view.
     */
    private AutoloadPaymentBinding(ConstraintLayout rootView, Button buttonPaymentOption, EditText editTextFirstCardAmount, EditText editTextFirstCardCVV,
                                   EditText editTextSecondCardAmount, EditText editTextSecondCardCVV, ConstraintLayout firstPaymentMethodLayout,
                                   Guideline guideline3, ImageView imageViewFirstCard, ImageView imageViewSecondCard, View paymentBackgroundView,
                                   LinearLayout paymentHeader, ProgressBar progressBar, ConstraintLayout secondPaymentMethodLayout, Switch splitPaymentSwitch,
                                   TextView textViewFirstCardAmountLabel, TextView textViewFirstCardExpiration, TextView textViewFirstCardLabel,
                                   TextView textViewFirstCardNumber, TextView textViewPayment, TextView textViewPaymentMessage, TextView textViewPaymentState,
                                   TextView textViewSecondCardAmountLabel, TextView textViewSecondCardExpiration, TextView textViewSecondCardLabel,
                                   TextView textViewSecondCardNumber, TextView textViewSwitchLabel) {
        this.rootView = rootView;
        this.buttonPaymentOption = buttonPaymentOption;
        this.editTextFirstCardAmount = editTextFirstCardAmount;
        this.editTextFirstCardCVV = editTextFirstCardCVV;
        this.editTextSecondCardAmount = editTextSecondCardAmount;
        this.editTextSecondCardCVV = editTextSecondCardCVV;
        this.firstPaymentMethodLayout = firstPaymentMethodLayout;
        this.guideline3 = guideline3;
        this.imageViewFirstCard = imageViewFirstCard;
        this.imageViewSecondCard = imageViewSecondCard;
        this.paymentBackgroundView = paymentBackgroundView;
        this.paymentHeader = paymentHeader;
        this.progressBar = progressBar;
        this.secondPaymentMethodLayout = secondPaymentMethodLayout;
        this.splitPaymentSwitch = splitPaymentSwitch;
        this.textViewFirstCardAmountLabel = textViewFirstCardAmountLabel;
        this.textViewFirstCardExpiration = textViewFirstCardExpiration;
        this.textViewFirstCardLabel = textViewFirstCardLabel;
        this.textViewFirstCardNumber = textViewFirstCardNumber;
        this.textViewPayment = textViewPayment;
        this.textViewPaymentMessage = textViewPaymentMessage;
        this.textViewPaymentState = textViewPaymentState;
        this.textViewSecondCardAmountLabel = textViewSecondCardAmountLabel;
        this.textViewSecondCardExpiration = textViewSecondCardExpiration;
        this.textViewSecondCardLabel = textViewSecondCardLabel;
        this.textViewSecondCardNumber = textViewSecondCardNumber;
        this.textViewSwitchLabel = textViewSwitchLabel;
    }

    /**
     * Resolves all twenty-six required children in a fixed order, setting id before each lookup.
     * When a lookup returns null, break missingId leaves the labeled block with id still naming
     * the view that failed. Only the first missing view is reported, and the later ones are never
     * looked up.
     */
    public static AutoloadPaymentBinding bind(View rootView) {
        // Declared outside the labeled block so that its last value survives the break and can be
        // turned into a name for the error message.
        int id;
        // A normal pass ends in the return inside this block, so control reaches the statements
        // after it only through one of the breaks.
        missingId: {
            id = R.id.buttonPaymentOption;
            // ViewBindings.findChildViewById searches the root's descendants rather than the root
            // itself, and returns null when no descendant carries the id.
            Button buttonPaymentOption = ViewBindings.findChildViewById(rootView, id);
            if (buttonPaymentOption == null) {
                break missingId;
            }

            id = R.id.editTextFirstCardAmount;
            EditText editTextFirstCardAmount = ViewBindings.findChildViewById(rootView, id);
            if (editTextFirstCardAmount == null) {
                break missingId;
            }

            id = R.id.editTextFirstCardCVV;
            EditText editTextFirstCardCVV = ViewBindings.findChildViewById(rootView, id);
            if (editTextFirstCardCVV == null) {
                break missingId;
            }

            id = R.id.editTextSecondCardAmount;
            EditText editTextSecondCardAmount = ViewBindings.findChildViewById(rootView, id);
            if (editTextSecondCardAmount == null) {
                break missingId;
            }

            id = R.id.editTextSecondCardCVV;
            EditText editTextSecondCardCVV = ViewBindings.findChildViewById(rootView, id);
            if (editTextSecondCardCVV == null) {
                break missingId;
            }

            id = R.id.firstPaymentMethodLayout;
            ConstraintLayout firstPaymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstPaymentMethodLayout == null) {
                break missingId;
            }

            // The guideline is checked in the same way, so every id in this chain, visible or not,
            // is a precondition for a successful bind.
            id = R.id.guideline3;
            Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
            if (guideline3 == null) {
                break missingId;
            }

            id = R.id.imageViewFirstCard;
            ImageView imageViewFirstCard = ViewBindings.findChildViewById(rootView, id);
            if (imageViewFirstCard == null) {
                break missingId;
            }

            id = R.id.imageViewSecondCard;
            ImageView imageViewSecondCard = ViewBindings.findChildViewById(rootView, id);
            if (imageViewSecondCard == null) {
                break missingId;
            }

            id = R.id.paymentBackgroundView;
            View paymentBackgroundView = ViewBindings.findChildViewById(rootView, id);
            if (paymentBackgroundView == null) {
                break missingId;
            }

            id = R.id.paymentHeader;
            LinearLayout paymentHeader = ViewBindings.findChildViewById(rootView, id);
            if (paymentHeader == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.secondPaymentMethodLayout;
            ConstraintLayout secondPaymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondPaymentMethodLayout == null) {
                break missingId;
            }

            // The switch comes after the two card layouts in the lookup order, so if both a card
            // section and the switch are absent, the error names the card section.
            id = R.id.splitPaymentSwitch;
            Switch splitPaymentSwitch = ViewBindings.findChildViewById(rootView, id);
            if (splitPaymentSwitch == null) {
                break missingId;
            }

            id = R.id.textViewFirstCardAmountLabel;
            TextView textViewFirstCardAmountLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewFirstCardAmountLabel == null) {
                break missingId;
            }

            id = R.id.textViewFirstCardExpiration;
            TextView textViewFirstCardExpiration = ViewBindings.findChildViewById(rootView, id);
            if (textViewFirstCardExpiration == null) {
                break missingId;
            }

            id = R.id.textViewFirstCardLabel;
            TextView textViewFirstCardLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewFirstCardLabel == null) {
                break missingId;
            }

            id = R.id.textViewFirstCardNumber;
            TextView textViewFirstCardNumber = ViewBindings.findChildViewById(rootView, id);
            if (textViewFirstCardNumber == null) {
                break missingId;
            }

            id = R.id.textViewPayment;
            TextView textViewPayment = ViewBindings.findChildViewById(rootView, id);
            if (textViewPayment == null) {
                break missingId;
            }

            id = R.id.textViewPaymentMessage;
            TextView textViewPaymentMessage = ViewBindings.findChildViewById(rootView, id);
            if (textViewPaymentMessage == null) {
                break missingId;
            }

            id = R.id.textViewPaymentState;
            TextView textViewPaymentState = ViewBindings.findChildViewById(rootView, id);
            if (textViewPaymentState == null) {
                break missingId;
            }

            id = R.id.textViewSecondCardAmountLabel;
            TextView textViewSecondCardAmountLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewSecondCardAmountLabel == null) {
                break missingId;
            }

            id = R.id.textViewSecondCardExpiration;
            TextView textViewSecondCardExpiration = ViewBindings.findChildViewById(rootView, id);
            if (textViewSecondCardExpiration == null) {
                break missingId;
            }

            id = R.id.textViewSecondCardLabel;
            TextView textViewSecondCardLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewSecondCardLabel == null) {
                break missingId;
            }

            id = R.id.textViewSecondCardNumber;
            TextView textViewSecondCardNumber = ViewBindings.findChildViewById(rootView, id);
            if (textViewSecondCardNumber == null) {
                break missingId;
            }

            // Last lookup; once it succeeds, every child argument below is known to be non-null.
            id = R.id.textViewSwitchLabel;
            TextView textViewSwitchLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewSwitchLabel == null) {
                break missingId;
            }

            // Reached only when all lookups succeeded. The cast of rootView happens here, after
            // the children were found, so a root of the wrong type surfaces as ClassCastException
            // rather than as a missing-view error.
            return new AutoloadPaymentBinding((ConstraintLayout) rootView, buttonPaymentOption,
                    editTextFirstCardAmount, editTextFirstCardCVV, editTextSecondCardAmount,
                    editTextSecondCardCVV, firstPaymentMethodLayout, guideline3,
                    imageViewFirstCard, imageViewSecondCard, paymentBackgroundView,
                    paymentHeader, progressBar, secondPaymentMethodLayout,
                    splitPaymentSwitch, textViewFirstCardAmountLabel, textViewFirstCardExpiration,
                    textViewFirstCardLabel, textViewFirstCardNumber, textViewPayment,
                    textViewPaymentMessage, textViewPaymentState, textViewSecondCardAmountLabel,
                    textViewSecondCardExpiration, textViewSecondCardLabel, textViewSecondCardNumber,
                    textViewSwitchLabel);
        }
        // getResourceName turns the numeric id into its package:type/entry name. For example, if
        // editTextSecondCardCVV was the first to fail, the message ends with
        // id/editTextSecondCardCVV. If the id is unknown to the root's resources, the call throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a layout that lacks a required view fail as soon as it is bound,
        // instead of later when one of the fields would be dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
