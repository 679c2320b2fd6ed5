/*
 * Binds a bottom-sheet layout for choosing a fare medium: a ConstraintLayout root with a header
 * card, title text, close image and a RecyclerView for the list. inflate creates the tree and
 * calls bind, which resolves the four children in order and throws a NullPointerException naming
 * the first missing id. getRoot returns the root.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

public final class FareMediumSelectionBottomSheetBinding {
    private final ConstraintLayout rootView;

    public final ImageView closeButton;

    /**
     * Only the view reference is bound; this class sets no adapter or layout manager on it.
     */
    public final RecyclerView fareMediumRecyclerView;

    public final CardView headerView;

    public final TextView titleText;

    private FareMediumSelectionBottomSheetBinding(ConstraintLayout rootView, ImageView closeButton, RecyclerView fareMediumRecyclerView,
                                                  CardView headerView, TextView titleText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.fareMediumRecyclerView = fareMediumRecyclerView;
        this.headerView = headerView;
        this.titleText = titleText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup sets id first. If headerView is absent, the block stops there, titleText is
     * never looked up, and the error names headerView.
     */
    public static FareMediumSelectionBottomSheetBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.fareMediumRecyclerView;
            RecyclerView fareMediumRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (fareMediumRecyclerView == null) {
                break missingId;
            }

            id = R.id.headerView;
            CardView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new FareMediumSelectionBottomSheetBinding((ConstraintLayout) rootView, closeButton,
                    fareMediumRecyclerView, headerView, titleText);
        }
        // getResourceName turns the failing id into its package:type/entry name for the message,
        // and throws Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating with false and then adding the root manually keeps the parent's layout params
     * while leaving attachment to the caller. A null parent with attachToParent true fails at
     * addView.
     */
    public static FareMediumSelectionBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fare_medium_selection_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
