/*
 * Binds one filter value into a row: optional description, name, accessibility text and logo, with
 * a click on the row passing the value to the callback. Once the row is laid out, it measures the
 * two texts. When together they need more than two lines, it collapses them and shows a toggle
 * that switches between the collapsed and the full texts.
 */
package co.tallato.buy_tickets.filters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.R
import co.tallato.domain.model.store.filter.Value
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide

class ValuesViewHolder(itemView: View, private val clickListener: (value: Value) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    fun bind(value: Value) {
        with(itemView) {

            // Each branch sets visibility both ways because a ViewHolder's item view may be reused
            // for another value.
            if (value.shortDescription.isNullOrEmpty())
                findViewById<TextView>(R.id.tvShortDescription).visibility = View.GONE
            else {
                findViewById<TextView>(R.id.tvShortDescription).text = value.shortDescription
                findViewById<TextView>(R.id.tvShortDescription).visibility = View.VISIBLE
            }

            if (value.value.isNullOrEmpty())
                findViewById<TextView>(R.id.tvFilterName).visibility = View.GONE
            else {
                findViewById<TextView>(R.id.tvFilterName).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvFilterName).text = value.value
            }
            // The content description is also cleared when absent, so text from an earlier value
            // does not stay on the reused view.
            if(value.accessibilityText.isNullOrEmpty().not()){
                findViewById<TextView>(R.id.tvFilterName).contentDescription = value.accessibilityText
            } else {
                findViewById<TextView>(R.id.tvFilterName).contentDescription = null
            }
            // With no image, the logo and line1 are hidden. Otherwise line1 is shown, and the logo
            // is loaded with a fade-in and shown only when the view has a context.
            if (value.imageUrl.isNullOrEmpty()){
                    findViewById<ImageView>(R.id.filterLogo).visibility = View.GONE
                    findViewById<View>(R.id.line1).visibility = View.GONE
            }
            else {
                findViewById<View>(R.id.line1).visibility = View.VISIBLE
                itemView.context?.let {
                    Glide.with(it)
                        .load(value.imageUrl)
                        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                        .into(itemView.findViewById<ImageView>(R.id.filterLogo))
                    findViewById<ImageView>(R.id.filterLogo).visibility = View.VISIBLE
                }
            }

                this.setOnClickListener {
                    clickListener.invoke(value)
                }

                // Once laid out, collapse long texts and show the expand toggle
                findViewById<TextView>(R.id.tvFilterName).setSingleLine(false)
                // Turning single-line mode off lifts limits set by an earlier bind or toggle, so
                // the posted check measures the texts without them.
                findViewById<TextView>(R.id.tvShortDescription).setSingleLine(false)
                // post defers the check until after layout, when lineCount reflects the newly set
                // texts.
                findViewById<TextView>(R.id.tvShortDescription).post {
                      if(findViewById<TextView>(R.id.tvFilterName).lineCount+findViewById<TextView>(R.id.tvShortDescription).lineCount > 2)
                      {
                          findViewById<LinearLayout>(R.id.showLL)?.visibility = View.VISIBLE
                          // Example: a one-line name and a three-line description total four
                          // lines, so each is cut to one line. If one text has zero lines, the
                          // other keeps two, so the collapsed row still fills two lines.
                          findViewById<TextView>(R.id.tvFilterName).maxLines = 1
                          if(findViewById<TextView>(R.id.tvShortDescription).lineCount == 0)
                              findViewById<TextView>(R.id.tvFilterName).maxLines = 2
                          else if(findViewById<TextView>(R.id.tvFilterName).lineCount == 0)
                              findViewById<TextView>(R.id.tvShortDescription).maxLines = 2
                          else
                              findViewById<TextView>(R.id.tvShortDescription).maxLines = 1
                      }
                      else
                          findViewById<LinearLayout>(R.id.showLL)?.visibility = View.GONE

                }

                findViewById<LinearLayout>(R.id.showLL).setOnClickListener {
                    // When both limits are above one, a click collapses each text to a single line
                    // and resets the arrow to 0 degrees. Otherwise it lifts both limits and turns
                    // the arrow to 180 degrees.
                    if (findViewById<TextView>(R.id.tvShortDescription).maxLines > 1 && findViewById<TextView>(R.id.tvFilterName).maxLines > 1) {
                        findViewById<TextView>(R.id.tvShortDescription).setSingleLine(true)
                        findViewById<ImageView>(R.id.imageViewShow).rotation = 0f
                        findViewById<TextView>(R.id.tvFilterName).setSingleLine(true)
                    } else {
                        findViewById<TextView>(R.id.tvShortDescription).setSingleLine(false)
                        findViewById<ImageView>(R.id.imageViewShow).rotation = 180f
                        findViewById<TextView>(R.id.tvFilterName).setSingleLine(false)
                    }
                }

            }
        }
    }
