/*
 * Renders one Pass as a selectable card that can carry an unavailable overlay. Before the card is
 * used, the setters must supply a click listener, a pass type and the pass list, because the click
 * handlers and row building read those lateinit fields and the list. bind draws the selection
 * state, label, locked state and dots handler, then schedules an accessibility announcement.
 * addSingleItemRow appends rows built by SingleItemRowHolder for passes[position], and removeRows
 * clears them.
 */
package co.tallato.use_tickets.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Pass
import co.tallato.sdk.model.config.RowType
import co.tallato.use_tickets.PassType
import co.tallato.use_tickets.UseTicketsAccessibility
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew
import co.tallato.use_tickets.passview.SingleItemRowHolder

import javax.inject.Inject

import org.octa.tallato.R

import timber.log.Timber

class SingleItemViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    @Inject
    lateinit var confHelper: ConfHelper
    /**
     * Set only through setClickListener. A tap on the card or the dots before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clickListener: UseTicketsAdapterNew.ClickListener
    /**
     * Set through setPassType and read by addSingleItemRow, so it must be set before any row is
     * added.
     */
    private lateinit var passTypeEnum: Enum<PassType>

    private val cardView: CardView =
        itemView.findViewById(R.id.card)

    private val passLayout: LinearLayout =
        itemView.findViewById(R.id.pass_layout)

    val frameLayout: FrameLayout =
        itemView.findViewById(R.id.available_ll)

    private val singleProductLayout: LinearLayout =
        itemView.findViewById(R.id.single_product)

    private val passType: TextView =
        itemView.findViewById(R.id.pass_type)

    val productImage: ImageView =
        itemView.findViewById(R.id.iv_product_logo)

    private val selectionOverlay: LinearLayout =
        itemView.findViewById(R.id.selection_overlay)

    private val unavailableOverlay: LinearLayout =
        itemView.findViewById(R.id.unavailable_pass_view_overlay)

    private val unavailableIcon: ImageView =
        itemView.findViewById(R.id.unavailable_icon)

    private val unavailableText: TextView =
        itemView.findViewById(R.id.unavailable_text)

    private val unavailableReasonText: TextView =
        itemView.findViewById(R.id.unavailable_reason_text)

    val moreDots: ImageView =
        itemView.findViewById(R.id.more_dots)

    /**
     * Replaced as a whole by setPasses. The card click handler and addSingleItemRow index into it
     * by position.
     */
    private var passes: List<Pass> = ArrayList()

    init {
        CustomerMobileApp.component.inject(this)
        // The lambda looks up passes at click time using the holder's current position. It
        // therefore follows the list setPasses last stored, not the Pass given to bind, and
        // reports that list's size.
        cardView.setOnClickListener { view ->
            clickListener.onClick(
                passes[position],
                selectionOverlay,
                cardView,
                passes.size
            )
        }
    }

    /**
     * Shows all four overlay views over black with alpha 150 of 255 (about 59% opaque), colors the
     * icon and texts white, and then picks the icon and both texts by lockedReason.
     */
    private fun bindUnavailableOverlay(pass: Pass) {
        unavailableOverlay.visibility = View.VISIBLE
        unavailableIcon.visibility = View.VISIBLE
        unavailableText.visibility = View.VISIBLE
        unavailableReasonText.visibility = View.VISIBLE
        unavailableOverlay.background =
            ColorDrawable(ColorUtils.setAlphaComponent(Color.BLACK, 150))
        // If applying the white tint or text colors throws, the configured accent primary text
        // color is used instead.
        try {
            unavailableIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
            unavailableText.setTextColor(Color.WHITE)
            unavailableReasonText.setTextColor(Color.WHITE)
        } catch (e: Exception) {
            unavailableIcon.imageTintList = ColorStateList.valueOf(
                confHelper.accentThemePrimaryTextColor
            )
            unavailableText.setTextColor(confHelper.accentThemePrimaryTextColor)
            unavailableReasonText.setTextColor(confHelper.accentThemePrimaryTextColor)
        }
        // Each listed code sets its own icon and two texts; for example, 4 uses the
        // time-restriction drawable and strings, and -1 clears all three. Any other value leaves
        // whatever icon and texts an earlier bind put on this recycled holder.
        when (pass.lockedReason) {
            2 -> {
                unavailableIcon.setImageResource(R.drawable.download_pass_material)
                unavailableText.setText(R.string.loading)
                unavailableReasonText.setText(R.string.unavailable_ticket_data_not_downloaded)
            }
            4 -> {
                unavailableIcon.setImageResource(R.drawable.time_restricted_material)
                unavailableText.setText(R.string.use_tickets_time_restriction)
                unavailableReasonText.setText(R.string.unavailable_time_based_restriction)
            }
            3 -> {
                unavailableIcon.setImageResource(R.drawable.warning_material)
                unavailableText.setText(R.string.use_tickets_data_error)
                unavailableReasonText.setText(R.string.unavailable_please_contact_customer_support)
            }
            5 -> {
                unavailableIcon.setImageResource(R.drawable.outdated_ticket_material)
                unavailableText.setText(R.string.use_tickets_redownload_required)
                unavailableReasonText.setText(R.string.unavailable_please_invalid_v3)
            }
            6 -> {
                unavailableIcon.setImageResource(R.drawable.photo_restricted_material)
                unavailableText.setText(R.string.account_photo_required)
                unavailableReasonText.setText(R.string.unavailable_account_photo_required)
            }
            1 -> {
                unavailableIcon.setImageResource(R.drawable.locked_material)
                unavailableText.setText(R.string.use_tickets_saved_elsewhere)
                unavailableReasonText.setText(R.string.unavailable_saved_to_another_device)
            }
            -1 -> {
                unavailableIcon.setImageDrawable(null)
                unavailableText.text = ""
                unavailableReasonText.text = ""
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
     */
    private fun selectUnselectPassOverlay(item: Pass) {
        if (item.selected)
            selectionOverlay.visibility = View.VISIBLE
        else
            selectionOverlay.visibility = View.GONE
    }

    /**
     * Replaces any earlier listener, so a recycled holder's dots act on the pass bound most
     * recently.
     */
    private fun setupMoreDotsClickListener(item: Pass) {
        moreDots.apply {
            setOnClickListener { clickListener.onMoreDotsClick(item) }
        }
    }

    fun addSingleItemRow(singleItemRowType: RowType?, position: Int) {
        // Does nothing without a row type, without a stored list, or at position -1. Each accepted
        // call appends one more row, so removeRows must run before re-adding on a recycled holder.
        if (singleItemRowType != null && passes.isNotEmpty() && position != -1) {
            val singleItemRowHolder = SingleItemRowHolder(
                singleItemRowType,
                cardView
            )
            // passTypeEnum must already be set through setPassType, or this line throws.
            singleItemRowHolder.setPassType(passTypeEnum)
            singleItemRowHolder.bindPass(passes[position], false)
            singleProductLayout.addView(singleItemRowHolder.rowView)
        }
    }

    /**
     * Both branches set the visibility of every overlay view, so a recycled holder never keeps the
     * overlay of a previous locked pass.
     */
    fun bind(pass: Pass) {
        selectUnselectPassOverlay(pass)
        passType.setText(pass.labelName)
        if (pass.isUnavailable) {
            bindUnavailableOverlay(pass)
        } else {
            unavailableOverlay.visibility = View.GONE
            unavailableIcon.visibility = View.GONE
            unavailableText.visibility = View.GONE
            unavailableReasonText.visibility = View.GONE
        }
        setupMoreDotsClickListener(pass)
        // Posted to the card so the announcement runs later on the UI thread rather than in the
        // middle of binding.
        cardView.post {
            UseTicketsAccessibility.announceForAccessibility(
                cardView,
                pass.accessibilityText.toString()
            )
        }
    }

    fun removeRows() = singleProductLayout.removeAllViews()

    fun setClickListener(clickListener: UseTicketsAdapterNew.ClickListener) {
        this.clickListener = clickListener
    }

    fun setPassType(passType: Enum<PassType>) {
        passTypeEnum = passType
    }

    fun setPasses(passes: List<Pass>) {
        // Logs only the list size, not the passes themselves.
        Timber.tag("TAG").d("PASSES: " + passes.size)
        this.passes = passes
    }

    /**
     * GONE removes the dots from layout entirely rather than just hiding them.
     */
    fun showDots(show: Boolean) {
        moreDots.visibility = if (show) View.VISIBLE else View.GONE
    }
}
