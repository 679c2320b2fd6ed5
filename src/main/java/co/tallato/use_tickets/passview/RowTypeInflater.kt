/*
 * Fills one row of a pass view from a Pass. decideAndInflate chooses a branch by row name and sets
 * the icon, label, value and license/spot views. The private helpers look up origin, destination
 * and zone attributes, format dates through ConfHelper, and apply text size, typeface, padding and
 * colour. Row number 0 gets a headline style with no icon, and other rows get an icon and a label.
 * Most branches append spoken text to pass.accessibilityText, so the order in which rows are
 * inflated sets the order of that text. The expiration branch can also change the Pass itself
 * before reading it.
 */
package co.tallato.use_tickets.passview

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.Pass
import co.tallato.sdk.PassesActivationCalculator
import co.tallato.sdk.model.config.RowType
import co.tallato.use_tickets.PassType

import java.util.Date
import java.util.Locale

import org.octa.tallato.R

/**
 * Holds no fields, and every value comes from the arguments, so one instance can fill any number
 * of rows.
 */
@Suppress("DEPRECATION")
class RowTypeInflater
{

    /**
     * This checks the row name and decides the corresponding data to be filled in
     */
    @SuppressLint("SetTextI18n")
    fun decideAndInflate(
        rowName: String,
        textPassImage: ImageView,
        textPassValue: TextView,
        textPassItem: TextView,
        licenseSpotTV: TextView,
        pass: Pass,
        singleItemRowType: RowType,
        confHelper: ConfHelper,
        rootView: View,
        passType: Enum<PassType>?
    ) {
        // A row name that matches no branch leaves every view untouched. The itinerary and zone
        // branches return early after hiding the value, and in that case they skip the
        // accessibility append.
        when (rowName) {

            "itinerary_short" -> {
                licenseSpotTV.visibility = View.GONE

                // Short names are used here (longName false). Each helper tries the filter
                // attribute first and uses the gson attribute only when the first is null.
                val origin = getOrigin(pass, false)
                val destination = getDestination(pass, false)
                // If either end is null or empty, the whole value is hidden and nothing is spoken.
                // For example, origin "A" with a null destination hides the row.
                if (isODNull(origin, destination)){
                    textPassValue.visibility = View.GONE
                    return
                }
                textPassValue.visibility = View.VISIBLE
                // Row 0 is the headline style. The NORMAL typeface set first is then replaced by
                // setTextAttributes, giving bold 16sp with 36 bottom padding.
                if (singleItemRowType.rowNumber == 0){
                    textPassImage.visibility = View.GONE
                    setODColor(textPassValue, co.tallato.sdk.R.color.black_overlay)
                    textPassValue.setTypeface(null, Typeface.NORMAL)
                    setTextAttributes(textPassValue, 16.0f, Typeface.BOLD)
                }
                else {
                    textPassImage.setImageDrawable(confHelper.getDrawableById(R.drawable.ic_origindestination_image))
                    textPassItem.text = "Stops : "
                    setODColor(textPassValue, android.R.color.black)
                    textPassValue.textSize = 14f
                    textPassValue.setPadding(16, 0, 0, 0)
                    // Give the item label extra bottom padding when the value wraps onto several lines
                    textPassValue.post(
                        Runnable {
                            // Runs after layout, when lineCount is known. The padding is set in
                            // both cases, so the label never keeps the 52 left from an earlier
                            // call on the same view.
                            if(textPassValue.lineCount> 1) {
                                textPassItem.setPadding(0,0,0,52)
                            } else {
                                textPassItem.setPadding(0,0,0,0)
                            }
                        })
                }
                // Set after styling, so both styles show the same "A / B" text while accessibility
                // reads "A to B".
                textPassValue.text = origin + " / " + destination
                setAccessibilityTextForOD(pass, textPassValue, origin, destination)
            }

            "zones" -> {
                licenseSpotTV.visibility = View.GONE
                val originZone = getOriginZone(pass)
                val destinationZone = getDestinationZone(pass)
                if (isODNull(originZone, destinationZone)){
                    textPassValue.visibility = View.GONE
                    return
                }
                textPassValue.visibility = View.VISIBLE
                // Same split as the itinerary row, but the headline uses the setTextAttributes
                // defaults: 18sp, normal typeface.
                if (singleItemRowType.rowNumber == 0) {
                    textPassImage.visibility = View.GONE
                    setODColor(textPassValue, co.tallato.sdk.R.color.black_overlay)
                    textPassValue.setTypeface(null, Typeface.NORMAL)
                    setTextAttributes(textPassValue)
                }
                else {
                    textPassItem.text = "Zones : "
                    textPassImage.setImageDrawable(confHelper.getDrawableById(R.drawable.ic_zones_image))
                    setODColor(textPassValue, android.R.color.black)
                    textPassValue.setTextSize(16f)
                    textPassValue.setPadding(16, 0, 0, 0)
                }
                textPassValue.text = originZone + " / " + destinationZone
                setAccessibilityTextForOD(pass, textPassValue, originZone, destinationZone)
            }

            "remaining_uses" -> {
                licenseSpotTV.visibility = View.GONE
                textPassImage.setImageDrawable(confHelper.getDrawableById(R.drawable.ic_remaining_uses))
                textPassItem.text =
                    rootView.context.getString(R.string.use_tickets_remaining_uses) + " : "
                // An allowedUses of 0 shows the unlimited string instead of a count. Any other
                // value shows remainingUses as it is.
                if (pass.allowedUses == 0) {
                    textPassValue.text =
                        rootView.context.getString(R.string.use_tickets_unlimited)
                } else {
                    textPassValue.text = pass.remainingUses.toString()
                }
                // The spoken text uses its own string resource, followed by whatever value was
                // just shown.
                pass.accessibilityText.append(
                    textPassValue.context.getString(R.string.use_tickets_remaining_uses_count)
                ).append(textPassValue.text).append("\n")
            }

            "expiration" -> {
                licenseSpotTV.visibility = View.GONE
                // For expired or unattached passes, setExpirationDate receives a calendar parsed
                // from expirationDate, and filter attributes are created if missing. The Pass is
                // therefore changed before pass.expiration is checked below.
                if ((passType == PassType.EXPIRED || passType == PassType.UNATTACHED)){
                    if (pass.expirationDate != null) {
                        pass.setExpirationDate(ApiUtility.getCalendarFromS(pass.expirationDate))
                    }
                    if (pass.filterAttributes == null) {
                        pass.setFilterAttributesObj()
                    }
                }
                if (pass.expiration != null) {
                    textPassImage.setImageDrawable(
                        confHelper.getDrawableById(
                            R.drawable.ic_expiration
                        )
                    )
                    textPassItem.text =
                        rootView.context.getString(R.string.use_tickets_expiration) + " : "
                    // The status is compared, ignoring case, with the localized "using" string. In
                    // that branch a null calculator result shows the na string.
                    if (pass.status.equals(
                            textPassItem.context
                                .getString(R.string.use_tickets_using),
                            ignoreCase = true
                        )
                    ) {
                        val passes = ArrayList<Pass>()
                        passes.add(pass)
                        if (PassesActivationCalculator.getExpiration(pass) != null) {
                            textPassValue.text = getDate(PassesActivationCalculator.getExpiration(pass)!!.time, confHelper) + " " + getTime(PassesActivationCalculator.getExpiration(pass)!!.time, confHelper)
                        } else {
                            textPassValue.text =
                                rootView.context.getString(R.string.na)
                        }
                    } else {
                        val passes = ArrayList<Pass>()
                        passes.add(pass)

                        val expiration = PassesActivationCalculator.getExpiration(pass)
                        // A null expiration or a null time leaves the text null, which a TextView
                        // shows as empty, unlike the na shown in the branch above.
                        textPassValue.text = expiration?.time?.let { date ->
                            getDate(date, confHelper) + " " + getTime(date, confHelper)
                        }
                    }
                } else {
                    textPassImage.setImageDrawable(
                        confHelper.getDrawableById(
                            R.drawable.ic_expiration
                        )
                    )
                    textPassItem.text =
                        rootView.context.getString(R.string.use_tickets_expiration) + " : "
                    textPassValue.text = rootView.context.getString(R.string.na)
                }
                // Reached on every path after the value is set, so it reads whatever was shown, na
                // included.
                pass.accessibilityText.append(
                    rootView.context.getString(
                        R.string.use_tickets_expiration
                    )
                    ).append(" : ").append(textPassValue.text.toString()).append("\n")
            }

            "rider_type" -> {
                licenseSpotTV.visibility = View.GONE
                textPassImage.setImageDrawable(
                    confHelper.getDrawableById(
                        R
                            .drawable.ic_rider_type
                    )
                )
                // Only unattached passes get a value. For other pass types the icon is set, but
                // the label and value text are left as they were.
                if (passType == PassType.UNATTACHED) {
                    val riderTypes = pass.riderTypes
                    if (riderTypes != null && !riderTypes.isEmpty()) {
                        // Rider type names are joined with ", " into the format string, so two
                        // types give "X, Y". A null or empty list substitutes the na string
                        // instead.
                        textPassValue.text = String.format(
                            rootView.context.getString(R.string.attach_passes_eligible_fare_media_rider_type),
                            riderTypes.joinToString(", ", transform = { type -> type.name })
                        )
                    } else {
                        textPassValue.text = String.format(
                            rootView.context.getString(R.string.attach_passes_eligible_fare_media_rider_type),
                            rootView.context.getString(R.string.na)
                        )
                    }
                }
            }

            "pass_display_name" -> {
                textPassImage.visibility = View.GONE
                // Runs before the label lookup, which uses the device's language code (for example
                // "en").
                pass.setFrenchParentLabelName()
                textPassValue.text = pass.getLabelName(Locale.getDefault().language)
                // License and spot appear only when both are present, as "plate / spot"; otherwise
                // the view is hidden.
                if (getLicenceAndSpot(pass).equals(""))
                    licenseSpotTV.visibility = View.GONE
                else{
                    licenseSpotTV.text = getLicenceAndSpot(pass)
                    licenseSpotTV.visibility = View.VISIBLE
                }
                textPassValue.textSize = 20f
                // The row's item name is spoken with its underscores removed, so
                // "pass_display_name" becomes "passdisplayname". The label value follows it.
                pass.accessibilityText
                    .append(singleItemRowType.item?.replace("_","")).append("\n")
                    .append(textPassValue.text).append("\n")
            }

            "dummy" -> {
                // The value uses INVISIBLE rather than GONE, so it keeps its space in the layout
                // while showing nothing.
                licenseSpotTV.visibility = View.GONE
                textPassImage.visibility = View.GONE
                textPassValue.visibility = View.INVISIBLE
                textPassValue.textSize = 14f
                textPassValue.setPadding(0, 0, 0, 0)
            }
        }
    }

    // True when either string is null or empty. Both must be present for an origin/destination or
    // zone row to show.
    private fun isODNull(origin: String?, destination: String?): Boolean{
        return (TextUtils.isEmpty(origin) || TextUtils.isEmpty(destination))
    }

    // The same "X to Y" text goes to the view's content description and is appended to the pass's
    // accumulated text.
    private fun setAccessibilityTextForOD(pass: Pass, textPassValue: TextView, origin: String?, destination: String?){
        textPassValue.contentDescription = origin + " to " + destination + "\n"
        pass.accessibilityText.append(origin + " to " + destination + "\n")
    }

    // With the defaults this gives 18sp normal text. It always sets a bottom padding of 36 and
    // clears the other three sides.
    private fun setTextAttributes(textPassValue: TextView, fontSize: Float = 18f, typeFace: Int = Typeface.NORMAL) {
        textPassValue.textSize = fontSize
        textPassValue.setTypeface(null, typeFace)
        textPassValue.setPadding(0,0,0,36)

    }
    private fun isGreaterOrEqualToMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    // Below API 23 (M) the call does nothing and the view keeps its current colour, since
    // Context.getColor needs API 23.
    private fun setODColor(textPassValue: TextView, color: Int) {
        if (isGreaterOrEqualToMarshmallow())
            textPassValue.setTextColor(textPassValue.context.getColor(color))
    }

    // When the filter attribute is present, the lookup runs twice: once for the null check and
    // once for the value.
    private fun getDestination(pass: Pass, longName: Boolean): String? {
        return if (pass.getFilterAttribute("destination", longName) != null) {
            pass.getFilterAttribute("destination", longName)
        } else pass.getGsonAttributes("destination", longName)
    }

    private fun getOrigin(pass: Pass, longName: Boolean): String? {
        return if (pass.getFilterAttribute("origin", longName) != null) {
            pass.getFilterAttribute("origin", longName)
        } else pass.getGsonAttributes("origin", longName)
    }

    // A null pass gives null, which isODNull treats as a missing end.
    private fun getDestinationZone(pass: Pass?): String? {
        return pass?.getAttribute("destination_zone")
    }

    private fun getOriginZone(pass: Pass?): String? {
        return pass?.getAttribute("origin_zone")
    }

    @SuppressLint("SetTextI18n")
    private fun getLicenceAndSpot(pass: Pass): String{
        return if (pass.inputFields != null && !pass.inputFields.licensePlateNumber.isNullOrEmpty() && !pass.inputFields.spotNumber.isNullOrEmpty()) {
            pass.inputFields.licensePlateNumber + " / " + pass.inputFields.spotNumber
        }
        else ""
    }

    // The layout comes from ConfHelper's date display format. The expiration row joins this with
    // getTime, separated by one space.
    private fun getDate(date: Date, confHelper: ConfHelper): String {
        return confHelper.dateDisplayFormat.format(date)
    }

    private fun getTime(date: Date, confHelper: ConfHelper): String {
        return confHelper.timeDisplayFormat.format(date)
    }

}
