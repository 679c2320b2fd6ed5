/*
 * Holds the views of one product row in a RecyclerView list. The row has the card, name, amount
 * and descriptions, plus and minus quantity buttons, Buy Now and Google Pay controls, a delete
 * layout, a subscribe switch, and licence and spot number inputs. ButterKnife.bind in the
 * constructor fills every @BindView field from the item view. Calling code then reads or changes
 * these fields directly.
 */
package co.tallato.buy_tickets;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.tallato.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

class ProductNewViewHolder extends RecyclerView.ViewHolder {


    /**
     * Never assigned in this class, so it stays 0 until another class writes it.
     */
    int refPosition;
    @BindView(R.id.ll_single_product)
    LinearLayout linearLayoutProduct;
    @BindView(R.id.cv_product_card)
    CardView cardViewProductCard;
    @BindView(R.id.tv_product_amount)
    TextView textViewProductAmount;
    @BindView(R.id.tv_product_name)
    TextView textViewProductName;
    @BindView(R.id.tv_product_short_description)
    TextView textViewProductShortDescription;
    @BindView(R.id.btn_product_add_to_cart)
    Button buttonProductAddToCart;

    @BindView(R.id.textViewLongDescription)
    TextView textViewLongDescription;

    @BindView(R.id.imageViewShowLongDesc)
    ImageView imageViewShowLongDesc;

    @BindView(R.id.buttonPlus)
    ImageButton buttonPlus;

    @BindView(R.id.buttonMinus)
    ImageButton buttonMinus;

    @BindView(R.id.textViewQuantity)
    TextView textViewQuantity;

    /**
     * The view with id buttonGooglePay must be a RelativeLayout, because binding checks the type.
     */
    @BindView(R.id.buttonGooglePay)
    RelativeLayout relativeLayoutGooglePay;

    @BindView(R.id.buttonBuyNow)
    Button buttonBuyNow;

    @BindView(R.id.iv_product_logo)
    ImageView imageViewProductLogo;

    @BindView(R.id.ll_buy_button_layout)
    LinearLayout linearLayoutBuyButton;

    /**
     * The view with this id must be a ConstraintLayout.
     */
    @BindView(R.id.rl_delete_button_layout)
    ConstraintLayout relativeLayoutDeleteButton;

    @BindView(R.id.btn_delete)
    Button buttonDelete;

    @BindView(R.id.tv_product_origin_destination)
    TextView textViewProductOriginDestination;

    /**
     * This id comes from the org.octa.tallato R class, not co.tallato.R. The item layout must
     * contain that package's subscribe view.
     */
    @BindView(org.octa.tallato.R.id.subscribe)
    SwitchCompat subscribe;

    @BindView(R.id.subscribe_text)
    TextView subscribeText;

    @BindView(R.id.licenseNo)
    TextInputEditText licenseNoET;

    @BindView(R.id.licenseNoInputLayout)
    TextInputLayout licenseNoInputLayout;

    @BindView(R.id.spotNo)
    TextInputEditText spotNoET;

    @BindView(R.id.spotNoInputLayout)
    TextInputLayout spotNoInputLayout;

    @BindView(R.id.tv_licence_spot_no)
    TextView licence_spot_no;




    ProductNewViewHolder(View itemView) {
        super(itemView);
        // Must run before any field is used. A required view missing from itemView, or one of the
        // wrong type, throws here.
        ButterKnife.bind(this, itemView);

    }

}
