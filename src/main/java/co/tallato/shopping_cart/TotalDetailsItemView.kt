package co.tallato.shopping_cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import org.octa.tallato.R

/**
 * A row of [TotalDetails]: the quantity, then the title with the origin and destination under it
 * (hidden when there are none).
 */
class TotalDetailsItemView(context: Context, item: TotalDetails) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.total_details_item, this, true)
        listOf(R.id.quantityTextView, R.id.titleTextView, R.id.originDestinationTextView).forEach {
            findViewById<TextView>(it).setTextColor(item.textColor)
        }
        findViewById<TextView>(R.id.quantityTextView).text = item.quantity
        findViewById<TextView>(R.id.titleTextView).text = item.title
        findViewById<TextView>(R.id.originDestinationTextView).apply {
            text = item.originDestination
            visibility = if (item.originDestination.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
