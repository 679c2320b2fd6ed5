/*
 * Gives typed access to the views of the fragment_transfer_virtual_card layout, so callers use
 * fields instead of looking views up by id. inflate builds the view tree and hands its root to
 * bind. bind finds each required child by id and returns a filled binding, or throws an exception
 * that names the first id it could not find. The root view is also stored as resultStateLayout, so
 * getRoot() and that field return the same object.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Typed references to the screen that moves a virtual card to this device. The root is the
 * result state layout itself.
 */
public final class FragmentTransferVirtualCardBinding {
    /**
     * Holds the same object as resultStateLayout, because bind passes the cast root for both
     * constructor arguments.
     */
    private final EmptyStateLayout rootView;

    public final Button buttonTransfer;

    public final LinearLayout cardSelectionLayout;

    public final ImageView imageViewDown;

    public final TextView labelTransferCount;

    public final EmptyStateLayout resultStateLayout;

    public final TextView textCardNickname;

    public final TextView textCardSelection;

    public final TextView textSelectedCard;

    private FragmentTransferVirtualCardBinding(EmptyStateLayout rootView, Button buttonTransfer,
                                               LinearLayout cardSelectionLayout, ImageView imageViewDown,
                                               TextView labelTransferCount, EmptyStateLayout resultStateLayout,
                                               TextView textCardNickname, TextView textCardSelection,
                                               TextView textSelectedCard) {
        this.rootView = rootView;
        this.buttonTransfer = buttonTransfer;
        this.cardSelectionLayout = cardSelectionLayout;
        this.imageViewDown = imageViewDown;
        this.labelTransferCount = labelTransferCount;
        this.resultStateLayout = resultStateLayout;
        this.textCardNickname = textCardNickname;
        this.textCardSelection = textCardSelection;
        this.textSelectedCard = textSelectedCard;
    }

    /**
     * Returns the EmptyStateLayout that bind received. Its content views are the children that
     * bind looked up.
     */
    public EmptyStateLayout getRoot() {
        return rootView;
    }

    /**
     * Views are checked in field order, and the first missing one aborts the bind.
     */
    public static FragmentTransferVirtualCardBinding bind(View rootView) {
        // Holds the id of the lookup in progress. After a break it still names the view that was
        // missing, and the error message below uses it.
        int id;
        // Each failed lookup breaks out of this labelled block. That skips the return and falls
        // through to the throw after the block.
        missingId: {
            id = R.id.buttonTransfer;
            Button buttonTransfer = ViewBindings.findChildViewById(rootView, id);
            if (buttonTransfer == null) {
                break missingId;
            }

            id = R.id.cardSelectionLayout;
            LinearLayout cardSelectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardSelectionLayout == null) {
                break missingId;
            }

            id = R.id.imageViewDown;
            ImageView imageViewDown = ViewBindings.findChildViewById(rootView, id);
            if (imageViewDown == null) {
                break missingId;
            }

            id = R.id.labelTransferCount;
            TextView labelTransferCount = ViewBindings.findChildViewById(rootView, id);
            if (labelTransferCount == null) {
                break missingId;
            }

            // This is a cast, not a lookup: the root itself is the result state layout. If the
            // root is some other type, the cast throws ClassCastException instead of the
            // missing-view error.
            EmptyStateLayout resultStateLayout = (EmptyStateLayout) rootView;

            id = R.id.textCardNickname;
            TextView textCardNickname = ViewBindings.findChildViewById(rootView, id);
            if (textCardNickname == null) {
                break missingId;
            }

            id = R.id.textCardSelection;
            TextView textCardSelection = ViewBindings.findChildViewById(rootView, id);
            if (textCardSelection == null) {
                break missingId;
            }

            id = R.id.textSelectedCard;
            TextView textSelectedCard = ViewBindings.findChildViewById(rootView, id);
            if (textSelectedCard == null) {
                break missingId;
            }

            // Reached only when all seven child lookups succeeded. The root is cast again here for
            // the private rootView field.
            return new FragmentTransferVirtualCardBinding((EmptyStateLayout) rootView, buttonTransfer,
                    cardSelectionLayout, imageViewDown, labelTransferCount, resultStateLayout,
                    textCardNickname, textCardSelection, textSelectedCard);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentTransferVirtualCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot set to false, so the parent only supplies layout params, and
        // then attaches the view by hand. When attachToParent is true, parent must not be null or
        // addView throws.
        View root = inflater.inflate(R.layout.fragment_transfer_virtual_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The freshly inflated root goes through the same checks as a root bound from outside, so
        // a layout that lacks a required id fails here.
        return bind(root);
    }
}
