/*
 * Adds a divider line between items of a vertical list. A new LinearLayoutManager replaces the
 * superclass's one, and the divider takes its orientation so that both agree.
 */
package co.tallato.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

class LinearDividerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearRecyclerView(context, attrs, defStyle) {

    init {
        val layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        addItemDecoration(dividerItemDecoration)
        setLayoutManager(layoutManager)
    }
}
