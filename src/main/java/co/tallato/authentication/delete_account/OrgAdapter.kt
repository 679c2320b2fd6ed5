/*
 * Lays out organization names in two columns. Each even row shows the entry at its own position
 * and the entry after it. Each odd row collapses its details layout, because the row above has
 * already shown its entry. The item count stays equal to the list size, so half of the rows are
 * always hidden.
 */
package co.tallato.authentication.delete_account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.R
import java.util.ArrayList

class OrgAdapter(private val orgList: ArrayList<String>): RecyclerView.Adapter<OrgViewHolder>() {
    override fun getItemCount(): Int {
       return orgList.size
    }

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {
        var v = holder.itemView
        // Example with 3 names A, B, C: row 0 shows A and B, row 1 is hidden, and row 2 shows C
        // with an empty second column.
        if (position % 2 == 0) {
            v.findViewById<LinearLayout>(R.id.detailsLayout).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.organizationTextView).text = orgList[position]
            v.findViewById<TextView>(R.id.textviewDot).text = "\u2022"

            // The last even index has no partner when the list size is odd. The check keeps
            // position+1 inside the list, and the else branch blanks the second column, which a
            // recycled view might otherwise still hold.
            if (position != orgList.size-1) {
                v.findViewById<TextView>(R.id.secondColumnOrganizationTextView).text = orgList[position+1]
                v.findViewById<TextView>(R.id.secondColumnTextviewDot).text = "\u2022"
            } else {
                v.findViewById<TextView>(R.id.secondColumnOrganizationTextView).text = ""
                v.findViewById<TextView>(R.id.secondColumnTextviewDot).text = ""
            }
        } else {
            // GONE rather than INVISIBLE lets the odd row take no space, so the visible paired
            // rows sit next to each other.
            v.findViewById<LinearLayout>(R.id.detailsLayout).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder {
        return  OrgViewHolder(LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.account_delete_grid_items, parent, false))
    }
}
