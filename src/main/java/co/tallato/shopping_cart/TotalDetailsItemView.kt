package co.tallato.shopping_cart

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows one [TotalDetails] line: the quantity, then the title with the origin/destination (when
 * there is one) below it.
 */
class TotalDetailsItemView(context: Context, item: TotalDetails) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        addView(TextView(context).apply {
            text = item.quantity
            setTextColor(item.textColor)
            setPadding(0, 0, 16, 0)
        })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(TextView(context).apply {
                text = item.title
                setTextColor(item.textColor)
            })
            addView(TextView(context).apply {
                text = item.originDestination
                setTextColor(item.textColor)
                visibility = if (item.originDestination == null) View.GONE else View.VISIBLE
            })
        })
    }
}
