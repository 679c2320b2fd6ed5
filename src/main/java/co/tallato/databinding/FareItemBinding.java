/*
 * Binds a fare card layout whose root is a CardView. inflate creates the view tree and hands it to
 * bind, which looks up each required child by id and throws on the first one missing. The
 * resulting object exposes the card, its product logo, pass type text, activate button and overlay
 * containers as final fields, and getRoot returns the root card.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import org.octa.tallato.R;

public final class FareItemBinding {
    private final CardView rootView;

    public final FrameLayout availableLl;

    public final Button btnActivate;

    /**
     * The same object as rootView, because bind takes it from the root instead of searching for
     * it.
     */
    public final CardView fare;

    public final LinearLayout imageviewLayout;

    public final ImageView ivProductLogo;

    public final LinearLayout passLayout;

    public final TextView passType;

    public final LinearLayout product;

    public final LinearLayout selectionOverlay;

    public final LinearLayout singleProduct;

    private FareItemBinding(CardView rootView, FrameLayout availableLl, Button btnActivate,
                            CardView fare, LinearLayout imageviewLayout, ImageView ivProductLogo,
                            LinearLayout passLayout, TextView passType, LinearLayout product,
                            LinearLayout selectionOverlay, LinearLayout singleProduct) {
        this.rootView = rootView;
        this.availableLl = availableLl;
        this.btnActivate = btnActivate;
        this.fare = fare;
        this.imageviewLayout = imageviewLayout;
        this.ivProductLogo = ivProductLogo;
        this.passLayout = passLayout;
        this.passType = passType;
        this.product = product;
        this.selectionOverlay = selectionOverlay;
        this.singleProduct = singleProduct;
    }

    public CardView getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a fixed order, with id updated before each one. A null result breaks out of
     * the labeled block, and id then names the first missing view. rootView must be a CardView, or
     * the casts throw ClassCastException.
     */
    public static FareItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.available_ll;
            FrameLayout availableLl = ViewBindings.findChildViewById(rootView, id);
            if (availableLl == null) {
                break missingId;
            }

            id = R.id.btn_activate;
            Button btnActivate = ViewBindings.findChildViewById(rootView, id);
            if (btnActivate == null) {
                break missingId;
            }

            // Cast rather than looked up because findChildViewById searches only descendants and
            // would never return the root itself. A root that is not a CardView throws
            // ClassCastException here, before the remaining lookups run.
            CardView fare = (CardView) rootView;

            id = R.id.imageviewLayout;
            LinearLayout imageviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageviewLayout == null) {
                break missingId;
            }

            id = R.id.iv_product_logo;
            ImageView ivProductLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivProductLogo == null) {
                break missingId;
            }

            id = R.id.pass_layout;
            LinearLayout passLayout = ViewBindings.findChildViewById(rootView, id);
            if (passLayout == null) {
                break missingId;
            }

            id = R.id.pass_type;
            TextView passType = ViewBindings.findChildViewById(rootView, id);
            if (passType == null) {
                break missingId;
            }

            id = R.id.product;
            LinearLayout product = ViewBindings.findChildViewById(rootView, id);
            if (product == null) {
                break missingId;
            }

            id = R.id.selection_overlay;
            LinearLayout selectionOverlay = ViewBindings.findChildViewById(rootView, id);
            if (selectionOverlay == null) {
                break missingId;
            }

            id = R.id.single_product;
            LinearLayout singleProduct = ViewBindings.findChildViewById(rootView, id);
            if (singleProduct == null) {
                break missingId;
            }

            return new FareItemBinding((CardView) rootView, availableLl, btnActivate,
                    fare, imageviewLayout, ivProductLogo,
                    passLayout, passType, product,
                    selectionOverlay, singleProduct);
        }
        // Only reached through a break. getResourceName converts id to its full resource name; for
        // example, a missing selection_overlay yields a message ending in id/selection_overlay.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attachToParent false so that the parent only supplies layout params, then adds
     * the root itself when asked. parent must be non-null when attachToParent is true, since
     * addView is called on it.
     */
    public static FareItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fare_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional addView, so a missing child throws while the root is
        // already attached to parent.
        return bind(root);
    }
}
