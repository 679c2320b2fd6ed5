/*
 * Lists the card-detail menu entries for a fare medium, styled with ConfHelper theme colours.
 * Entries whose shouldHide is true are dropped both at construction and in updateMenuItem, so the
 * adapter's own list holds only visible items and positions index straight into it. Tapping a row
 * passes the item's action screen and title to the ItemClickCallback supplied by the host.
 */
package co.tallato.manage

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.widgets.dynamicmenu.MenuItemDrawableLoader
import org.octa.tallato.R

class FareMediumCardDetailsAdapter(
    private val confHelper: ConfHelper,
    private val callback: ItemClickCallback,
    menuItems: List<MenuItem>
) : RecyclerView.Adapter<FareMediumCardDetailsAdapter.FareMediumCardDetailsViewHolder>() {
    /**
     * The adapter keeps its own filtered copy. In init the constructor parameter with the same
     * name shadows this field, which is why filterAndAddMenuItem writes through this.menuItems.
     */
    private val menuItems = mutableListOf<MenuItem>()

    init {
        // Stable ids come from getItemId, which returns the position.
        setHasStableIds(true)
        filterAndAddMenuItem(menuItems)
    }

    inner class FareMediumCardDetailsViewHolder(view: View?) :
        RecyclerView.ViewHolder(view!!) {
        fun bind(menuItem: MenuItem) {
            // Colours are applied again on every bind because holders are recycled.
            itemView.findViewById<LinearLayout>(R.id.linearLayoutFareMediaCardDetailsItem).setBackgroundColor(confHelper.dataThemeBackgroundColor)
            itemView.findViewById<TextView>(R.id.cardDetailsItemName)
                .setTextColor(confHelper.dataThemePrimaryTextColor)
            itemView.findViewById<ImageView>(R.id.arrow).imageTintList = ColorStateList.valueOf(confHelper.dataThemeAccentColor)
            itemView.findViewById<TextView>(R.id.cardDetailsItemName).text = menuItem.title
            itemView.findViewById<LinearLayout>(R.id.linearLayoutFareMediaCardDetailsItem)
                .setOnClickListener { callback.showScreen(menuItem.action?.screen, menuItem.title) }
            // A null or blank selectedImage hides the icon. The else branch sets VISIBLE
            // explicitly because a recycled holder may still be hidden from an earlier item.
            if (menuItem.selectedImage.isNullOrBlank()) {
                itemView.findViewById<ImageView>(R.id.itemIcon).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.itemIcon).setImageResource(MenuItemDrawableLoader.getDrawableIdRes(menuItem.selectedImage))
                itemView.findViewById<ImageView>(R.id.itemIcon).visibility = View.VISIBLE
            }
        }
    }

    private fun filterAndAddMenuItem(menuItems: List<MenuItem>) {
        this.menuItems.clear()
        menuItems.filter { !it.shouldHide }.toCollection(this.menuItems)
    }

    override fun getItemCount(): Int = menuItems.size

    /**
     * Refilters the new list and redraws every row, since no finer change notifications are sent.
     */
    fun updateMenuItem(menuItems: List<MenuItem>) {
        filterAndAddMenuItem(menuItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FareMediumCardDetailsViewHolder, position: Int) {
        holder.bind(menuItems[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FareMediumCardDetailsViewHolder {
        return FareMediumCardDetailsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fare_media_card_details_item, parent, false)
        )
    }

    /**
     * The id equals the position, so an item gets a different id when filtering shifts its
     * position.
     */
    override fun getItemId(position: Int): Long = position.toLong()


    /**
     * fareType receives the item's action screen, which is null when the item has no action.
     */
    interface ItemClickCallback {
        fun showScreen(fareType : String?, title: String?)
    }
}
