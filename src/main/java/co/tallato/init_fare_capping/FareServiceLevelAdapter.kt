/*
 * Shows a fixed list of fare service levels as rows, each with its event name and a check or cross
 * icon. onCreateViewHolder inflates one row layout and wraps it in the inner holder, and
 * onBindViewHolder passes the item at that position to the holder's bind method. The list is given
 * once in the constructor and is not changed here, so getItemCount is just its size.
 */
package co.tallato.init_fare_capping

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.domain.model.init_fare_capping.FareServiceLevel

import org.octa.tallato.R

class FareServiceLevelAdapter(
    private val serviceLevelList: List<FareServiceLevel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceLevelList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This check always passes, since onCreateViewHolder creates only this holder type.
        if (holder is FareCappingServiceLevelViewHolder) {
            holder.bind(serviceLevelList[position])
        }
    }

    /**
     * viewType is ignored because every row uses the same layout. Passing false leaves attaching
     * the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fare_service_level_item, parent, false)
        return FareCappingServiceLevelViewHolder(view)
    }

    inner class FareCappingServiceLevelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(serviceLevel: FareServiceLevel) {
            itemView.findViewById<TextView>(id.serviceName).text = serviceLevel.eventName
            // Only an explicit true counts as allowed; a null or false checked value gets the
            // cross icon and the not-allowed background.
            if (serviceLevel.checked == true) {
                itemView.findViewById<ImageView>(id.servicelevelImage).setImageDrawable(
                    AppCompatResources.getDrawable(itemView.context, R.drawable.ic_farecapping_check)
                )
                itemView.findViewById<LinearLayout>(id.fare_service_level_item_ll)
                    .setBackgroundResource(R.drawable.service_level_allowed_bg)
            } else {
                itemView.findViewById<ImageView>(id.servicelevelImage).setImageDrawable(
                    AppCompatResources.getDrawable(itemView.context, R.drawable.ic_farecapping_cross)
                )
                itemView.findViewById<LinearLayout>(id.fare_service_level_item_ll)
                    .setBackgroundResource(R.drawable.service_level_not_allowed_bg)
            }
        }
    }
}
