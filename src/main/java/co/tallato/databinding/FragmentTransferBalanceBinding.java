/*
 * Looks up the sixteen distinct views of the balance transfer screen once and keeps them in final
 * fields. The root, an EmptyStateLayout, is held both privately as rootView and publicly as
 * emptyStateLayout. inflate creates fragment_transfer_balance without attaching it, adds it to the
 * parent on request and hands the root to bind. bind resolves each child by id and either returns
 * an instance through the private constructor or throws, naming the first view it could not find.
 * Unlike FragmentSubcriptionsBinding, this class does not implement ViewBinding.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Typed references to the balance transfer screen. The root is the empty state layout itself.
 */
public final class FragmentTransferBalanceBinding {
    /**
     * Reachable only through getRoot; it is the same object as emptyStateLayout.
     */
    private final EmptyStateLayout rootView;
    public final TextView cardBalanceLabel;
    public final TextView chooseCardLabel;
    public final Spinner chooseCardSpinner;
    /**
     * Set to the root view itself, not to a child found by id.
     */
    public final EmptyStateLayout emptyStateLayout;
    public final TextView fromCardBalanceValue;
    public final ImageView fromCardDropdown;
    public final TextView fromCardName;
    public final TextView maxLimitError;
    public final TextView newCardBalanceValue;
    public final ImageView toCardDropdown;
    public final TextView toCardName;
    /**
     * An EditText, so the amount comes back only as text; this class does not read or parse it.
     */
    public final EditText transferAmount;
    public final Button transferButton;
    public final View underLineFromCard;
    public final View underLineToCard;
    public final TextView zeroBalanceMessage;

    /**
     * Only bind calls this. The argument order must match the field order, and swapping two
     * adjacent arguments of the same type, such as the TextViews, would still compile but bind the
     * wrong views.
     */
    private FragmentTransferBalanceBinding(EmptyStateLayout rootView,
                                           TextView cardBalanceLabel,
                                           TextView chooseCardLabel,
                                           Spinner chooseCardSpinner,
                                           EmptyStateLayout emptyStateLayout,
                                           TextView fromCardBalanceValue,
                                           ImageView fromCardDropdown,
                                           TextView fromCardName,
                                           TextView maxLimitError,
                                           TextView newCardBalanceValue,
                                           ImageView toCardDropdown,
                                           TextView toCardName,
                                           EditText transferAmount,
                                           Button transferButton,
                                           View underLineFromCard,
                                           View underLineToCard,
                                           TextView zeroBalanceMessage) {
        this.rootView = rootView;
        this.cardBalanceLabel = cardBalanceLabel;
        this.chooseCardLabel = chooseCardLabel;
        this.chooseCardSpinner = chooseCardSpinner;
        this.emptyStateLayout = emptyStateLayout;
        this.fromCardBalanceValue = fromCardBalanceValue;
        this.fromCardDropdown = fromCardDropdown;
        this.fromCardName = fromCardName;
        this.maxLimitError = maxLimitError;
        this.newCardBalanceValue = newCardBalanceValue;
        this.toCardDropdown = toCardDropdown;
        this.toCardName = toCardName;
        this.transferAmount = transferAmount;
        this.transferButton = transferButton;
        this.underLineFromCard = underLineFromCard;
        this.underLineToCard = underLineToCard;
        this.zeroBalanceMessage = zeroBalanceMessage;
    }

    /**
     * Returns the same object as emptyStateLayout.
     */
    public EmptyStateLayout getRoot() {
        return rootView;
    }

    /**
     * Views are checked in field order, and the first missing one aborts the bind.
     */
    public static FragmentTransferBalanceBinding bind(View rootView) {
        // Set before each lookup, so on a break it still holds the id that failed.
        int id;
        missingId: {
            id = R.id.cardBalanceLabel;
            // findChildViewById searches below the root and returns null when no descendant has
            // the id. The result is cast to the declared type on assignment, so a view of another
            // type throws ClassCastException.
            TextView cardBalanceLabel = ViewBindings.findChildViewById(rootView, id);
            if (cardBalanceLabel == null) {
                break missingId;
            }

            id = R.id.chooseCardLabel;
            TextView chooseCardLabel = ViewBindings.findChildViewById(rootView, id);
            if (chooseCardLabel == null) {
                break missingId;
            }

            id = R.id.chooseCardSpinner;
            Spinner chooseCardSpinner = ViewBindings.findChildViewById(rootView, id);
            if (chooseCardSpinner == null) {
                break missingId;
            }

            // This cast runs after the first three lookups. A root of the wrong type therefore
            // throws ClassCastException only when those three views exist; otherwise the
            // missing-view exception comes first.
            EmptyStateLayout emptyStateLayout = (EmptyStateLayout) rootView;

            id = R.id.fromCardBalanceValue;
            TextView fromCardBalanceValue = ViewBindings.findChildViewById(rootView, id);
            if (fromCardBalanceValue == null) {
                break missingId;
            }

            id = R.id.fromCardDropdown;
            ImageView fromCardDropdown = ViewBindings.findChildViewById(rootView, id);
            if (fromCardDropdown == null) {
                break missingId;
            }

            id = R.id.fromCardName;
            TextView fromCardName = ViewBindings.findChildViewById(rootView, id);
            if (fromCardName == null) {
                break missingId;
            }

            id = R.id.maxLimitError;
            TextView maxLimitError = ViewBindings.findChildViewById(rootView, id);
            if (maxLimitError == null) {
                break missingId;
            }

            id = R.id.newCardBalanceValue;
            TextView newCardBalanceValue = ViewBindings.findChildViewById(rootView, id);
            if (newCardBalanceValue == null) {
                break missingId;
            }

            id = R.id.toCardDropdown;
            ImageView toCardDropdown = ViewBindings.findChildViewById(rootView, id);
            if (toCardDropdown == null) {
                break missingId;
            }

            id = R.id.toCardName;
            TextView toCardName = ViewBindings.findChildViewById(rootView, id);
            if (toCardName == null) {
                break missingId;
            }

            id = R.id.transferAmount;
            EditText transferAmount = ViewBindings.findChildViewById(rootView, id);
            if (transferAmount == null) {
                break missingId;
            }

            id = R.id.transferButton;
            Button transferButton = ViewBindings.findChildViewById(rootView, id);
            if (transferButton == null) {
                break missingId;
            }

            id = R.id.underLineFromCard;
            View underLineFromCard = ViewBindings.findChildViewById(rootView, id);
            if (underLineFromCard == null) {
                break missingId;
            }

            id = R.id.underLineToCard;
            View underLineToCard = ViewBindings.findChildViewById(rootView, id);
            if (underLineToCard == null) {
                break missingId;
            }

            id = R.id.zeroBalanceMessage;
            TextView zeroBalanceMessage = ViewBindings.findChildViewById(rootView, id);
            if (zeroBalanceMessage == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeed. rootView is cast again here for the
            // private root field.
            return new FragmentTransferBalanceBinding((EmptyStateLayout) rootView,
                    cardBalanceLabel, chooseCardLabel, chooseCardSpinner, emptyStateLayout,
                    fromCardBalanceValue, fromCardDropdown, fromCardName, maxLimitError, newCardBalanceValue,
                    toCardDropdown, toCardName, transferAmount, transferButton, underLineFromCard,
                    underLineToCard, zeroBalanceMessage);
        }
        // Example: if only maxLimitError is missing, the six lookups before it pass, id is
        // R.id.maxLimitError at the break, and the message ends with the full resource name for
        // that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching so that bind receives the layout's own root. With attachToParent
     * true, the parent must not be null, and the root is added to it as its last child.
     */
    public static FragmentTransferBalanceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_transfer_balance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
