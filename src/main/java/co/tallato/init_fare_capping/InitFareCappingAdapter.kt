/*
 * Lists fare capping progress entries as cards. The adapter's type string picks one of two holder
 * classes for every row. Both holders extend a base holder that fills in the name and the
 * formatted expiry date. Each then draws a progress bar from percentageValue and a status text
 * that either says the ride is free or shows the amount still missing. The connect variant also
 * lists counting and free-ride service levels in nested FareServiceLevelAdapter lists and sets
 * their content descriptions through setAccessibilityText. Items arrive through
 * ListAdapter.submitList and are compared by InitFareCappingDiffCallback.
 */
package co.tallato.init_fare_capping

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.data.util.Utils
import co.tallato.domain.model.init_fare_capping.FareServiceLevel
import co.tallato.domain.model.init_fare_capping.InitFareCapping
import co.tallato.helpers.ConfHelper
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.util.Util

import java.text.ParseException

import kotlin.math.roundToInt

import org.octa.tallato.R

class InitFareCappingAdapter(
    private val confHelper: ConfHelper,
    private val fareCappingType: String?
) : ListAdapter<InitFareCapping, InitFareCappingAdapter.BaseFareCappingViewHolder>(InitFareCappingDiffCallback()) {


    /**
     * Builds a content description from the prefix followed by the eventName of each checked
     * level, joined by spaces. For example, prefix "P" with checked "A" and "B" and unchecked "C"
     * gives "P A B". If no level is checked, including for an empty list, the noserviceLevelFound
     * text is used instead. Every entry must have a non-null checked value, since it is read with
     * !!.
     */
    fun setAccessibilityText(
        countingServiceLevel: List<FareServiceLevel>,
        countRideTripOnIdLL: LinearLayout,
        accessibilityText: String,
        noserviceLevelFound: String
    ) {
        var accessibilityData = accessibilityText
        var allowedServiceLevelFound = false
        for (servicelevel in countingServiceLevel) {
            if (servicelevel.checked!!) {
                accessibilityData = accessibilityData + " " + servicelevel.eventName
                allowedServiceLevelFound = true
            }
        }
        countRideTripOnIdLL.contentDescription =
            if (allowedServiceLevelFound) accessibilityData else noserviceLevelFound
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InitFareCappingAdapter.BaseFareCappingViewHolder {
        // Any other type, including null, gets the plain layout. Because the choice depends only
        // on the adapter-wide type, all rows of one adapter share a layout and viewType is not
        // used.
        return if (fareCappingType == "connect_fare_capping") {
            ConnectFareCappingViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fare_capping_connect, parent, false)
            )
        } else {
            InitFareCappingViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fare_capping, parent, false)
            )
        }
    }

    override fun onBindViewHolder(
        holder: InitFareCappingAdapter.BaseFareCappingViewHolder,
        position: Int
    ) {
        // The cast in the else branch holds because onCreateViewHolder creates only these two
        // holder types.
        if (holder is ConnectFareCappingViewHolder) {
            holder.bind(getItem(position))
        } else {
            (holder as InitFareCappingViewHolder).bind(getItem(position))
        }
    }

    open inner class BaseFareCappingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Fills the fields shared by both layouts. If parsing validTo throws, the exception is
         * printed, and the expiration text and its content description are left as they were. If
         * the parse returns null, only the text is skipped.
         */
        open fun bind(fareCapping: InitFareCapping) {
            itemView.findViewById<TextView>(id.textViewName).text = fareCapping.name
            try {
                val calendar = Utils.convertToCalendarFormServer(fareCapping.validTo)
                calendar?.let {
                    itemView.findViewById<TextView>(id.textViewExpirationTime).text =
                        confHelper.getFormattedDateAndTime(it.timeInMillis)
                }
                // The label and the current expiration text are joined with a space so a screen
                // reader announces them as one phrase.
                itemView.findViewById<LinearLayout>(id.expirationLayout).contentDescription =
                    "${itemView.findViewById<TextView>(id.expireLabel).text} ${itemView.findViewById<TextView>(id.textViewExpirationTime).text}"
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    inner class InitFareCappingViewHolder(itemView: View) :
        BaseFareCappingViewHolder(itemView) {
        override fun bind(fareCapping: InitFareCapping) {
            super.bind(fareCapping)

            // The plain layout never shows service level sections, so both are hidden on every
            // bind.
            itemView.findViewById<LinearLayout>(id.rideFreeOnLL).visibility = View.GONE
            itemView.findViewById<LinearLayout>(id.countTripOnIdLL).visibility = View.GONE

            // The bar shows the remaining share: a percentageValue of 30 gives progress 70, and 0
            // gives 100. If percentageValue is null, the bar, highlight and status text are not
            // touched in this bind.
            fareCapping.percentageValue?.toFloat()?.let { percentageValue ->
                itemView.findViewById<ProgressBar>(id.progressBar).progress = (100 - percentageValue).roundToInt()

                itemView.findViewById<ProgressBar>(id.progressBar).progressDrawable =
                    itemView.context.getDrawable(R.drawable.progress_background)

                // A value of exactly 0 takes the ride-free branch. If the value is non-zero and
                // `missingValue` is null, the status text is left empty.
                itemView.findViewById<ConstraintLayout>(id.constraintLayout).foreground = null
                // Highlight and text are both cleared before the branches so that a reused holder
                // does not keep a previous row's ride-free state.
                itemView.findViewById<TextView>(id.statusTextView).text = null
                if (fareCapping.percentageValue == 0f) {
                    itemView.findViewById<ConstraintLayout>(id.constraintLayout).foreground = ColorDrawable(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.selectionBackgroundColor
                        )
                    )
                    itemView.findViewById<TextView>(id.statusTextView).text =
                        formattedFareCappingSpanText(
                            itemView.context,
                            itemView.context.getString(R.string.fare_capping_ride_free)
                        )
                } else if (fareCapping.missingValue != null) {

                    // The amount is formatted with the configured currency symbol and given the
                    // accent style. These spans are end-exclusive, so the space and message
                    // appended below fall outside the accent color, size and typeface.
                    val missingValueSpan: SpannableStringBuilder = formattedFareCappingSpanText(
                        itemView.context,
                        confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareCapping.missingValue!!)
                    )
                    missingValueSpan.append(" ")
                    val missingValueStringSpan = ForegroundColorSpan(
                        itemView.context.getColor(R.color.orgCollectionPrimaryTextColor)
                    )
                    // `messageStart` marks where the message starts, after the space, so only the message
                    // gets the primary text color.
                    val messageStart = missingValueSpan.length
                    missingValueSpan.append(itemView.context.getString(R.string.fare_capping_until_you_ride_free))
                    missingValueSpan.setSpan(
                        missingValueStringSpan,
                        messageStart,
                        missingValueSpan.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(id.statusTextView).text = missingValueSpan
                }
            }
        }

        /**
         * Applies a medium typeface, 1.3x size and the accent color across the whole text. The
         * builder starts empty, so `textStart` and `start` are both 0.
         */
        private fun formattedFareCappingSpanText(
            context: Context,
            text: String?
        ): SpannableStringBuilder {
            val ssb = SpannableStringBuilder()
            val span = TypefaceSpan("sans-serif-medium")
            val textStart = ssb.length
            val sizeSpan = RelativeSizeSpan(1.3f)
            val foregroundColorSpan = ForegroundColorSpan(
                context.getColor(R.color.orgAccentBackgroundColor)
            )
            val start = ssb.length
            ssb.append(text)
            ssb.setSpan(foregroundColorSpan, start, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(sizeSpan, textStart, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(span, textStart, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ssb
        }

    }

    inner class ConnectFareCappingViewHolder(itemView: View) :
        BaseFareCappingViewHolder(itemView) {
        override fun bind(fareCapping: InitFareCapping) {
            super.bind(fareCapping)
            // The description is set whenever the list is non-null; an empty list gets the
            // fallback text, although the check below then hides the section.
            fareCapping.countingServiceLevel?.let { list ->

                itemView.findViewById<LinearLayout>(id.countTripOnIdLL).let { countRideTripOnIdLL ->
                    setAccessibilityText(
                        list,
                        countRideTripOnIdLL,
                        itemView.context.getString(R.string.fare_capping_count_trips_from),
                        itemView.context.getString(R.string.fare_capping_no_trips_available)
                    )
                }

            }
            // A null or empty list hides the section. Otherwise a new nested adapter is attached
            // on each bind, so a reused holder shows the current item's levels.
            if (fareCapping.countingServiceLevel != null && fareCapping.countingServiceLevel!!.isNotEmpty()) {
                itemView.findViewById<LinearRecyclerView>(id.countingServiceRV).adapter =
                    FareServiceLevelAdapter(fareCapping.countingServiceLevel!!)
                itemView.findViewById<LinearLayout>(id.countTripOnIdLL).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(id.countTripOnIdLL).visibility = View.GONE
            }

            // The free-ride section follows the same rules as the counting section above, with its
            // own prefix and fallback strings.
            fareCapping.freeRideServiceLevel?.let { list ->

                itemView.findViewById<LinearLayout>(id.rideFreeOnLL).let { countingSL ->
                    setAccessibilityText(
                        list,
                        countingSL,
                        itemView.context.getString(R.string.fare_capping_ride_free_on),
                        itemView.context.getString(R.string.fare_capping_no_free_rides)
                    )
                }
            }
            if (fareCapping.freeRideServiceLevel != null && fareCapping.freeRideServiceLevel!!.isNotEmpty()) {
                itemView.findViewById<LinearRecyclerView>(id.freeRideServiceRV).adapter =
                    FareServiceLevelAdapter(fareCapping.freeRideServiceLevel!!)
                itemView.findViewById<LinearLayout>(id.rideFreeOnLL).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(id.rideFreeOnLL).visibility = View.GONE
            }

            fareCapping.percentageValue?.toFloat()?.let { percentageValue ->

                // translucent variant of the accent color for the progress track
                val alpha = 51
                val orgDataAccentColor =
                    itemView.context.getColor(R.color.orgDataAccentColor)
                // An alpha of 51 out of 255 is 20 percent opacity. The track therefore shows the
                // accent color at one fifth strength, while the fill below uses it fully.
                val newColor = Color.argb(
                    alpha,
                    Color.red(orgDataAccentColor),
                    Color.green(orgDataAccentColor),
                    Color.blue(orgDataAccentColor)
                )

                itemView.findViewById<ProgressBar>(id.progressBar).progressBackgroundTintList =
                    ColorStateList.valueOf(newColor)
                itemView.findViewById<ProgressBar>(id.progressBar).progressTintList = ColorStateList.valueOf(
                    itemView.context.getColor(
                        R.color.orgDataAccentColor
                    )
                )

                // Same mapping as the plain holder: 30 gives 70. Clearing the highlight and text
                // afterwards keeps recycled rows from showing stale state.
                itemView.findViewById<ProgressBar>(id.progressBar).progress = (100 - percentageValue).roundToInt()
                itemView.findViewById<ConstraintLayout>(id.constraintLayout).foreground = null
                itemView.findViewById<TextView>(id.statusTextView).text = null

                if (fareCapping.percentageValue == 0f) {
                    itemView.findViewById<ConstraintLayout>(id.constraintLayout).foreground =
                        ColorDrawable(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.selectionBackgroundColor
                            )
                        )

                    // AbsoluteSizeSpan with an Int takes pixels, so the size comes from
                    // Util.dpToPx(34.0).
                    itemView.findViewById<TextView>(id.statusTextView).text = getSpannableString(
                        itemView.context,
                        itemView.context.getString(R.string.fare_capping_ride_free),
                        Util.dpToPx(34.0), R.color.orgAccentBackgroundColor
                    )
                } else if (fareCapping.missingValue != null) {
                    // The amount and message are built as two separate spannables. The amount gets
                    // the same size and accent color as the ride-free text; the message gets
                    // Util.spToPx(18.0f) and the primary text color. TextUtils.concat keeps each
                    // part's spans and puts an unstyled space between them.
                    val currencyUnit = getSpannableString(
                        itemView.context,
                        confHelper.getConfigurationPurchaseOptionsCurrencySymbol(
                            fareCapping.missingValue!!
                        ),
                        Util.dpToPx(34.0), R.color.orgAccentBackgroundColor
                    )

                    val currencyUnitText = getSpannableString(
                        itemView.context,
                        itemView.context.getString(R.string.fare_capping_until_you_ride_free),
                        Util.spToPx(itemView.context, 18.0f),
                        R.color.orgCollectionPrimaryTextColor
                    )

                    itemView.findViewById<TextView>(id.statusTextView).text =
                        TextUtils.concat(currencyUnit, " ", currencyUnitText)
                }
            }
        }

        /**
         * Covers the whole text with one color span and one AbsoluteSizeSpan of size pixels. The
         * builder starts empty, so start is 0 and text.length equals ssb.length after the append,
         * and both spans share the same range.
         */
        private fun getSpannableString(
            context: Context,
            text: String,
            size: Int,
            colorResource: Int
        ): SpannableStringBuilder {
            val ssb = SpannableStringBuilder()
            val orgAccentBackgroundColor = context.getColor(colorResource)
            val foregroundColorSpan = ForegroundColorSpan(orgAccentBackgroundColor)
            val start = ssb.length
            ssb.append(text)
            ssb.setSpan(foregroundColorSpan, start, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(size), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ssb
        }

    }
}
