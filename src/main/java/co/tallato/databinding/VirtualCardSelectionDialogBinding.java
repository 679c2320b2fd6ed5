/*
 * Gives typed access to the single card list of the selection dialog layout, inside a FrameLayout
 * root. inflate creates the tree without attaching it, adds it to the parent when asked, and
 * passes the root to bind. bind checks the one required child and throws with its resource name if
 * it is absent.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

/**
 * Typed references to the card list shown in a popup by the transfer screens.
 */
public final class VirtualCardSelectionDialogBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerViewCards;

    private VirtualCardSelectionDialogBinding(FrameLayout rootView, RecyclerView recyclerViewCards) {
        this.rootView = rootView;
        this.recyclerViewCards = recyclerViewCards;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VirtualCardSelectionDialogBinding bind(View rootView) {
        // With only one required view, a direct throw replaces the labelled-block pattern used by
        // the larger bindings.
        int id = R.id.recyclerViewCards;
        RecyclerView recyclerViewCards = ViewBindings.findChildViewById(rootView, id);
        if (recyclerViewCards == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a FrameLayout, or this cast throws ClassCastException.
        return new VirtualCardSelectionDialogBinding((FrameLayout) rootView, recyclerViewCards);
    }

    public static VirtualCardSelectionDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params. When attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.virtual_card_selection_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
