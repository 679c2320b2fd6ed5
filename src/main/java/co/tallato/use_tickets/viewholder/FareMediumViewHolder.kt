/*
 * Shows a fare medium card in a RecyclerView. On creation it injects ConfHelper, applies the
 * configured background and gives the logo an accessibility label. Callers then store the list
 * with setPasses and add rows built by SingleItemRowHolder, clearing them with removeRows before
 * rebinding.
 */
package co.tallato.use_tickets.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.config.RowType
import co.tallato.use_tickets.passview.SingleItemRowHolder

import javax.inject.Inject

import org.octa.tallato.R

class FareMediumViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    @Inject
    lateinit var confHelper: ConfHelper

    private var cardView: CardView =
        itemView.findViewById(R.id.card)

    private val singleProductLayout: LinearLayout =
        itemView.findViewById(R.id.single_product)

    val productImage: ImageView =
        itemView.findViewById(R.id.iv_product_logo)

    private var passes: List<FareMedium> = ArrayList()

    /**
     * Injection must run first because the next lines read confHelper, which is lateinit and
     * throws until it is set.
     */
    init {
        CustomerMobileApp.component.inject(this)
        singleProductLayout.setBackgroundColor(confHelper.dataThemeBackgroundColor)
        productImage.isFocusable = true
        productImage.contentDescription =
            confHelper.conf?.organization?.shortDisplayName
    }

    fun addSingleItemRow(singleItemRowType: RowType?, position: Int) {
        // Does nothing when there is no row type, when setPasses has not supplied items, or when
        // position is -1 (RecyclerView's no-position value). Each accepted call appends one more
        // row, so rows stack unless removeRows ran before.
        if (singleItemRowType != null && passes.isNotEmpty() && position != -1) {
            val singleItemRowHolder = SingleItemRowHolder(
                singleItemRowType,
                cardView
            )
            singleItemRowHolder.bindFareMedium(passes[position])
            singleProductLayout.addView(singleItemRowHolder.rowView)
        }
    }

    fun removeRows() = singleProductLayout.removeAllViews()

    fun setPasses(passes: List<FareMedium>) {
        this.passes = passes
    }
}
