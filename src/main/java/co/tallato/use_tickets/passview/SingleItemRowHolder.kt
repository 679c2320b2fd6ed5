/*
 * Renders one row of a ticket or fare card view, either from a FareMedium (account card) through
 * bindFareMedium or from a Pass through bindPass. The row's RowType decides what it shows. Its
 * item string picks the card content: nickname, active fare, QR image, last update, products,
 * stored value or transfer time. Its rowNumber picks the text styling for pass rows. For the QR
 * image, generateQRCode picks between drawing a ready V2 barcode bitmap and encrypting an INIT
 * payload on a background thread. The encrypted bytes can also be handed to the NFC card emulation
 * service. ButterKnife binding and dependency injection run in init, before any bind call reads
 * the views, eventBus or identifiersRepository.
 */
package co.tallato.use_tickets.passview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.nfc.NfcAdapter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import butterknife.BindView
import butterknife.ButterKnife

import co.tallato.CustomerMobileApp
import co.tallato.data.util.Utils
import co.tallato.domain.model.fare_medium.ActiveFare
import co.tallato.domain.model.fare_medium.ActiveFareType
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.RxEventBus
import co.tallato.helpers.glide.QRCodeImage
import co.tallato.init_fare_capping.InitFareCappingActivity
import co.tallato.nfc.HostCardEmulatorService
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.Pass
import co.tallato.sdk.QrBitmapFactory
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.data.userAccount.UserAccountRepository
import co.tallato.sdk.model.common.BarcodeValidationV2
import co.tallato.sdk.model.config.RowType
import co.tallato.sdk.payload_encryption.InitPayloadEncryption
import co.tallato.use_tickets.PassType
import co.tallato.use_tickets.UseTicketsEvents
import co.tallato.widgets.LoadingTextView
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.isOnline

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.text.ParseException
import java.util.Locale

import javax.inject.Inject

import kotlin.jvm.JvmField

import org.octa.tallato.R

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Row holder inflated from single_item_pass_view without attaching to parent; parent is kept so
 * its context can be used for strings and colours while binding.
 */
class SingleItemRowHolder(singleItemRowType: RowType, private val parent: ViewGroup) : BaseItemRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_item_pass_view, parent, false)) {

    companion object {
        @JvmField
        var sharedBuilder = StringBuilder()
    }

    /**
     * Card last bound to an IMAGE row; it is only assigned, just before that row's QR code is
     * generated.
     */
    private var fareMedium: FareMedium? = null

    @BindView(R.id.text_pass_value)
    @JvmField
    var textPassValue: TextView? = null

    @BindView(R.id.text_pass_item)
    @JvmField
    var textPassItem: TextView? = null

    @BindView(co.tallato.sdk.R.id.image)
    @JvmField
    var image: ImageView? = null

    @BindView(R.id.meta_pass_item_left)
    @JvmField
    var metaPassItemLeft: LinearLayout? = null

    @BindView(R.id.meta_pass_item_nickname)
    @JvmField
    var textPassNickname: TextView? = null

    @BindView(R.id.meta_pass_item_header_left)
    @JvmField
    var metaPassItemHeaderLeft: TextView? = null

    @BindView(R.id.meta_pass_item_value_left)
    @JvmField
    var metaPassItemValueLeft: LoadingTextView? = null

    @BindView(R.id.meta_pass_item_sub_value_left)
    @JvmField
    var metaPassItemSubValueLeft: LoadingTextView? = null

    @BindView(R.id.meta_pass_item_action_left)
    @JvmField
    var metaPassActionLeftTextView: TextView? = null

    @BindView(R.id.meta_pass_item_image_right)
    @JvmField
    var imageViewNFC: ImageView? = null

    @BindView(R.id.progressBar)
    @JvmField
    var progressBar: ProgressBar? = null

    @BindView(R.id.text_pass_image)
    @JvmField
    var textPassImage: ImageView? = null

    @BindView(R.id.emptyRowView)
    @JvmField
    var emptyRow: View? = null

    @BindView(R.id.bar_Code_layout)
    @JvmField
    var barCodeLayout: FrameLayout? = null

    @BindView(R.id.meta_pass_item_image_right_2)
    @JvmField
    var metaImageViewRight: ImageView? = null

    @BindView(R.id.blockedBannerText)
    @JvmField
    var blockedBannerText: TextView? = null

    @BindView(R.id.single_item_pass_root)
    @JvmField
    var singleItemPassRoot: FrameLayout? = null

    @BindView(R.id.licenceAndSpotTV)
    @JvmField
    var licenseSpotTV: TextView? = null

    @Inject
    @JvmField
    var eventBus: RxEventBus? = null

    lateinit var userAccountRepository: UserAccountRepository
    @Inject
    lateinit var identifiersRepository: IdentifiersRepository

    /**
     * Used only by bindPass, which passes it this row's views and configuration to fill pass rows.
     */
    private val rowTypeInflater: RowTypeInflater

    private val rowType: RowType
    /**
     * Set from outside through setPassType; bindPass compares it with PassType.UNATTACHED and also
     * hands it to the RowTypeInflater.
     */
    private var passType: Enum<PassType>? = null

    init {
        // Binding must come first, because the check below and every later method read the
        // annotated view fields, which stay null until ButterKnife fills them.
        ButterKnife.bind(this, rootView)
        rowType = singleItemRowType

        // A row whose type carries an item label shows it from the start; bindPass may still hide
        // it again for rowNumber -1 or 0.
        if (rowType.item != null) {
            textPassItem?.setVisibility(View.VISIBLE)
        }
        // Injection fills confHelper, eventBus and identifiersRepository (read during INIT QR
        // encryption).
        initDependencies()
        rowTypeInflater = RowTypeInflater()
    }

    fun setPassType(passType: Enum<PassType>?) {
        this.passType = passType
    }

    /**
     * Sets data-theme text colours on the left meta views and the accent colour on the action
     * link. Both bind methods call it before filling content.
     */
    private fun applyTheme() {
        val headerThemePrimaryTextColor = confHelper.headerThemePrimaryTextColor
        val dataThemePrimaryTextColor = confHelper.dataThemePrimaryTextColor
        ColorUtils.setAlphaComponent(headerThemePrimaryTextColor, 204)
        textPassNickname?.setTextColor(dataThemePrimaryTextColor)
        metaPassItemHeaderLeft?.setTextColor(dataThemePrimaryTextColor)
        metaPassItemValueLeft?.setTextColor(dataThemePrimaryTextColor)
        metaPassItemSubValueLeft?.setTextColor(dataThemePrimaryTextColor)
        metaPassActionLeftTextView?.setTextColor(confHelper.dataThemeAccentColor)
    }

    /**
     * Order matters: a valid V2 barcode is drawn directly, and encryption is used only when none
     * exists and the organization uses INIT payloads. With neither, the spinner is hidden and no
     * code is drawn.
     */
    private fun generateQRCode(fareMedium: FareMedium) {
        if (fareMedium.hasValidBarcodeValidationV2()) {
            setupQRCode(fareMedium.barcodePayloadV2!!)
        } else if (isPayloadTypeINIT) {
            setupQRCode(fareMedium)
        } else {
            progressBar.hide()
        }
    }

    /**
     * Hides the header, value, sub-value, NFC icon, refresh icon and empty-row views, so a row
     * that shows only the nickname or QR image has nothing else visible.
     */
    private fun hideFareMediumViews() {
        metaPassItemHeaderLeft?.setVisibility(View.GONE)
        metaPassItemValueLeft?.setVisibility(View.GONE)
        metaPassItemSubValueLeft?.setVisibility(View.GONE)
        imageViewNFC?.setVisibility(View.GONE)
        metaImageViewRight?.setVisibility(View.GONE)
        emptyRow?.setVisibility(View.GONE)
    }

    private fun initDependencies() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * True only when the configured payloadType equals "INIT Payload", ignoring case. A null
     * configuration path compares as null and gives false, and any exception thrown while reading
     * the configuration also gives false.
     */
    private val isPayloadTypeINIT: Boolean
        get() {
            try {
                val barcodeValidation = confHelper.organization?.passConfiguration?.barcodeValidation
                if (barcodeValidation?.payloadType.equals("INIT Payload", ignoreCase = true)) {
                    return true
                }
            } catch (ignored: Exception) {
            }
            return false
        }

    /**
     * Hands the encrypted payload bytes to HostCardEmulatorService through an intent extra. With a
     * null context, nothing is started.
     */
    private fun sendDataToNFC(bytes: ByteArray, context: Context?) {
        if (context != null) {
            val intent = Intent(context, HostCardEmulatorService::class.java)
            intent.putExtra(HostCardEmulatorService.BARCODE_PAYLOAD_EXTRA, bytes)
            context.startService(intent)
        }
    }

    /**
     * Declared to throw ParseException, and bindFareMedium calls it without a catch.
     */
    @Throws(ParseException::class)
    private fun setActiveFareData(activeFare: ActiveFare?, context: Context?, fareMedium: FareMedium) {
        // Without a context, the click listener and strings below cannot be set up, so the row is
        // left untouched.
        if (context == null) return
        // The refresh icon asks the screen to reload card data through the event bus.
        metaImageViewRight?.setOnClickListener {
            eventBus?.postEvent(UseTicketsEvents.ForceReload())
        }
        val fareMediumContents = fareMedium.fareMediumContents
        // Contents taken from the local copy while the device is online are shown as loading, in
        // the default text colour, instead of the stored active fare.
        if (fareMediumContents?.isFromLocal == true && metaPassItemHeaderLeft?.context?.isOnline() == true) {
            setValue(R.string.fare_medium_active_fare, context.getString(R.string.loading))
            metaPassItemValueLeft?.setTextColor(ContextCompat.getColor(context, R.color.android_default_text_color))
            return
        }
        metaPassItemValueLeft?.setTextColor(confHelper.dataThemePrimaryTextColor)
        // Fare details are shown only when an active fare exists and the device is online;
        // otherwise the final else shows the inactive message.
        if (activeFare != null && metaPassItemHeaderLeft?.context?.isOnline()!!) {
            // If the server time cannot be turned into a calendar, the formatted time falls back
            // to an empty string, and the sub-value shows the "activated on" text with an empty
            // time.
            val calendar = Utils.convertToCalendarFormServer(activeFare.activationTime)
            val time = calendar?.let { confHelper.getFormattedDateAndTime(calendar.timeInMillis) }
                    ?: ""
            metaPassActionLeftTextView?.visibility = View.GONE

            // The fare type string picks the main value: the pass name, a currency-formatted
            // amount, a free-ride message with a details link, or inactive for any other type.
            if (activeFare.type == ActiveFareType.PASS_ACTIVATION.value) {
                val passName = activeFare.passName ?: ""
                setValue(R.string.fare_medium_active_fare, passName, context.getString(R.string.fare_medium_active_fare_activated_on, time))
            } else if (activeFare.type == ActiveFareType.TAP_DEDUCTION.value) {
                // Stays empty when the amount is null or no currency symbol comes back for it.
                var currency = ""
                activeFare.amount?.toInt()?.let { amount ->
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(amount)?.let { localCurrency ->
                        currency = localCurrency
                    }
                }
                setValue(R.string.fare_medium_active_fare, currency, context.getString(R.string.fare_medium_active_fare_activated_on, time))
            } else if (activeFare.type == ActiveFareType.FREE_RIDE.value) {
                // Enlarges the value text for the free-ride message.
                metaPassItemValueLeft?.textSize = 18.0f
                val freeRideMessage = context.getString(R.string.fare_medium_active_fare_ride_free)
                setValue(R.string.fare_medium_active_fare, freeRideMessage, context.getString(R.string.fare_medium_active_fare_activated_on, time))
                metaPassActionLeftTextView?.visibility = View.VISIBLE
                metaPassActionLeftTextView?.text = context.getText(R.string.fare_medium_active_fare_view_details)
                metaPassActionLeftTextView?.setOnClickListener {
                    // Connect apps use the connect_fare_capping configuration key, others use
                    // fare_capping. The same key picks the detail title and is passed to
                    // InitFareCappingActivity together with the card.
                    val configType = if (confHelper.isConnectApp) "connect_fare_capping" else "fare_capping"
                    val detailPageTitle = confHelper.getFareMediumCardDetailTitleFromTheConfig(configType)
                    val intent = Intent(context, InitFareCappingActivity::class.java)
                    intent.putExtra("fare_media", fareMedium)
                    intent.putExtra("title", detailPageTitle)
                    intent.putExtra("fare_capping_type", configType)
                    context.startActivity(intent)
                }
            } else {
                setValue(R.string.fare_medium_active_fare, context.getString(R.string.fare_medium_active_fare_inactive))
            }
            metaPassItemSubValueLeft?.setTextColor(context.getColor(R.color.android_default_text_color))
        } else {
            setValue(R.string.fare_medium_active_fare, context.getString(R.string.fare_medium_active_fare_inactive))
        }
    }

    /**
     * Fills the header, the value and a visible sub-value. The other setValue overloads hide the
     * sub-value instead.
     */
    private fun setValue(headerResourceId: Int, value: String?, subValue: String?) {
        textPassNickname?.visibility = View.GONE
        metaPassItemLeft?.visibility = View.VISIBLE
        metaPassItemHeaderLeft?.setText(headerResourceId)
        metaPassItemValueLeft?.setLoadedText(value)
        metaPassItemSubValueLeft?.setLoadedText(subValue)
    }

    /**
     * Builds an encrypted INIT payload on the computation scheduler and renders it as a QR image
     * on the main thread.
     */
    private fun setupQRCode(fareMedium: FareMedium) {
        try {
            // Prefers the V2 payload data and falls back to the legacy barcodePayload string.
            val payload = fareMedium.barcodePayloadV2?.payloadData ?: fareMedium.barcodePayload
            // A missing or zero barcode expiration falls back to the configured refresh rate
            val qrCodeRefreshRate = fareMedium.barcodePayloadV2?.barcodeExpiration?.takeIf { it != 0L }
                    ?: confHelper.qrCodeRefreshRate
            val initPayloadEncryption = InitPayloadEncryption()
            Observable.fromCallable {
                // A failure, including a null payload, refresh rate or image context hit by these
                // non-null assertions, resubscribes up to 3 more times, so at most 4 attempts run
                // before onError.
                initPayloadEncryption.getEncryptedPayload(image?.context!!, payload!!,
                        qrCodeRefreshRate!!, identifiersRepository)
            }.retry(3).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
                override fun onNext(bytes: ByteArray) {
                    // Card emulation gets the bytes only when it is enabled in configuration and
                    // the device has an NFC adapter.
                    if (confHelper.isHostCardEmulationEnabled && NfcAdapter.getDefaultAdapter(progressBar?.context) != null) {
                        sendDataToNFC(bytes, image?.context)
                    }
                    // Memory and disk caches are both turned off, so each encrypted payload is
                    // drawn fresh and never served from an earlier cached image.
                    Glide.with(image?.context!!)
                            .load(QRCodeImage(bytes, confHelper.barcodeValidation))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false lets Glide handle the failure itself; the
                                // spinner is hidden whether the load fails or succeeds.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    progressBar.hide()
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    progressBar.hide()
                                    return false
                                }
                            })
                            .into(image!!)
                }

                override fun onCompleted() {

                }

                // After all retries fail, the spinner is hidden and the image keeps whatever it
                // showed before.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressBar.hide()
                }
            })
        } catch (e: Exception) {
            // Catches only exceptions thrown while building the Rx chain; errors inside the
            // callable reach onError instead.
            e.printStackTrace()
        }
    }

    /**
     * Fills the row from the card according to rowType.item. An item matching none of the branches
     * leaves the content views as they were, after the theme is applied and the empty row is
     * hidden.
     */
    override fun bindFareMedium(fareMedium: FareMedium) {
        val fareMediumContents = fareMedium.fareMediumContents
        val item = rowType.item
        emptyRow?.visibility = View.GONE
        applyTheme()
        when (item) {
            "display_name" -> {

                // Nickname-only row: the image, barcode area and other meta views are hidden, and
                // the nickname gets 24px of bottom padding.
                textPassImage?.visibility = View.GONE
                barCodeLayout?.visibility = View.GONE
                hideFareMediumViews()
                metaPassItemLeft?.visibility = View.VISIBLE
                textPassNickname?.visibility = View.VISIBLE
                textPassNickname?.setPadding(0, 0, 0, 24)
                textPassNickname?.text = fareMedium.nickname
            }
            "active_fare" -> {
                metaImageViewRight?.visibility = View.VISIBLE
                emptyRow?.visibility = View.VISIBLE
                setActiveFareData(fareMediumContents?.activeFare, metaImageViewRight?.context, fareMedium)
            }
            "IMAGE" -> {
                metaPassItemLeft?.visibility = View.VISIBLE
                barCodeLayout?.visibility = View.VISIBLE
                textPassNickname?.visibility = View.GONE
                hideFareMediumViews()
                image?.contentDescription = image?.context?.getString(R.string.fare_medium_img_content_desc_voonly_with_nickname, if (fareMedium.nickname.isNullOrBlank()) image?.context?.getString(R.string.fare_medium_img_content_desc_selected_card) else fareMedium.nickname)
                progressBar?.visibility = View.VISIBLE
                // State 2 shows the blocked banner and dims the QR image to 30% opacity; any other
                // state hides the banner and restores full opacity.
                if (fareMedium.state == 2) {
                    val context = parent.context
                    if (context != null) {
                        // Bold title line, with the alert colour spanning the whole banner text
                        val sb = SpannableStringBuilder()
                        val blockedBannerColor = ContextCompat.getColor(context, R.color.alert_text_color)
                        val blockedBannerColorSpan = ForegroundColorSpan(blockedBannerColor)
                        // Both spans start at 0 in the empty builder. The bold span ends after the
                        // title, and the colour span, set after the message is appended, covers
                        // the title, the newline and the message.
                        val colorStart = sb.length
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        val boldStart = sb.length
                        sb.append(context.getString(R.string.fare_medium_card_blocked))
                        sb.setSpan(boldSpan, boldStart, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        sb.append('\n')
                        sb.append(context.getString(R.string.fare_medium_card_blocked_message))
                        sb.setSpan(blockedBannerColorSpan, colorStart, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        blockedBannerText?.text = sb
                    }
                    // The banner is made visible even when the parent has no context, in which
                    // case its text is left unchanged.
                    blockedBannerText?.visibility = View.VISIBLE
                    image?.alpha = 0.3f
                } else {
                    blockedBannerText?.visibility = View.GONE
                    image?.alpha = 1f
                }
                this.fareMedium = fareMedium
                generateQRCode(fareMedium)
            }
            "last_updated" -> {
                // A missing download time is formatted as 0 milliseconds. If the formatter returns
                // null, the row is left unfilled.
                val lastUpdateTime = confHelper.getFormattedDateAndTime(fareMedium.lastDownloadTime ?: 0L)
                lastUpdateTime?.let {
                    val fareMediumLocals = confHelper.conf?.clients?.customerMobile?.fareMediaLastUpdateLabel
                    fareMediumLocals?.let {
                        val languageTag = Locale.getDefault().toLanguageTag()
                        // The label is looked up by the device language tag first, then "en-US",
                        // then the bundled string. For example, a map holding only "en-US" gives
                        // that label on a device whose tag is "fr-CA".
                        val lastUpdate = when {
                            fareMediumLocals.containsKey(languageTag) -> fareMediumLocals[languageTag]!!
                            fareMediumLocals.containsKey("en-US") -> fareMediumLocals["en-US"]!!
                            else -> parent.context.getString(R.string.fare_medium_last_update)
                        }
                        // Every comma in the formatted time becomes a space before it is shown.
                        setValue(lastUpdate, lastUpdateTime.replace(",", " "))
                    } ?: run {
                        // Used when the configuration has no label map at all.
                        setValue(R.string.fare_medium_last_update, lastUpdateTime.replace(",", " "))
                    }
                }
            }
            "products_available" -> {
                // A null contents object and an empty fare list both show the no-products wording,
                // with the fare or ticket variant chosen by useWordingFare.
                if (fareMediumContents == null || fareMediumContents.fares.isEmpty()) {
                    setValue(R.string.fare_medium_products_available, if (confHelper.useWordingFare)R.string.buy_tickets_no_available_products_fare else R.string.buy_tickets_no_available_products)
                } else {
                    val fares = fareMediumContents.fares
                    // With more than two fares, the last fare's name is shown with a count of the
                    // rest. For 5 fares, that is fares[4].name and "4" followed by the
                    // more-products text.
                    if (fares.size > 2) {
                        setValue(R.string.fare_medium_products_available, fares[fares.size - 1].name, "${fares.size - 1} ${metaPassItemLeft?.context?.getString(if (confHelper.useWordingFare) R.string.fare_medium_more_products_fare else R.string.fare_medium_more_products)}")
                    } else if (fares.size == 2) {
                        // Exactly two fares show both names, one as value and one as sub-value.
                        setValue(R.string.fare_medium_products_available, fares[0].name, fares[1].name)
                    } else {
                        // Only one fare is possible here, since the empty case was handled above.
                        setValue(R.string.fare_medium_products_available, fares[0].name)
                    }
                }
            }
            "stored_value" -> {
                val storedValue = fareMedium.storedValue
                val currencySymbol = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(storedValue)
                // Larger text for the amount; the currency helper returns the value already
                // formatted with its symbol.
                metaPassItemValueLeft?.textSize = 22f
                setValue(R.string.use_tickets_stored_value, currencySymbol)
                // The NFC icon appears only when card emulation is enabled and the device has an
                // NFC adapter.
                imageViewNFC?.visibility = if (confHelper.isHostCardEmulationEnabled && NfcAdapter.getDefaultAdapter(metaPassItemValueLeft?.context) != null) View.VISIBLE else View.GONE
            }
            "transfer_time" -> {
                // A null header context makes this assertion throw, since isOnline is then never
                // called.
                val isNetworkAvailable = metaPassItemHeaderLeft?.context?.isOnline()!!
                if (isNetworkAvailable) {
                    fareMediumContents?.let {
                        val transferTime = fareMediumContents.transferTime
                        // An empty transfer time shows an empty value. A null contents object sets
                        // nothing.
                        if (!TextUtils.isEmpty(transferTime)) {
                            // If the time cannot be parsed into a date, no value is set and the
                            // row keeps its current text.
                            val calendar = ApiUtility.getCalendarFromS(transferTime)
                            val date = calendar?.time
                            date?.let {
                                val transferTimeText = metaPassItemValueLeft?.context?.getString(R.string.fare_medium_transfer_time_text)
                                val transferTimeValue = StringBuilder().append(transferTimeText).append(' ').append(confHelper.timeDisplayFormat.format(date)).toString()
                                setValue(R.string.fare_medium_transfer_time, transferTimeValue)
                            }
                        } else {
                            setValue(R.string.fare_medium_transfer_time, "")
                        }
                    }
                } else {
                    // Offline, the value is a string resource id, shown through the Int overload.
                    setValue(R.string.fare_medium_transfer_time, R.string.fare_medium_transfer_time_offline_msg)
                }
            }
        }
    }

    /**
     * Same as the String overloads, but the value is a string resource id given to
     * LoadingTextView, and the sub-value is hidden.
     */
    private fun setValue(headerResourceId: Int, value: Int) {
        textPassNickname?.visibility = View.GONE
        metaPassItemLeft?.visibility = View.VISIBLE
        metaPassItemHeaderLeft?.setText(headerResourceId)
        metaPassItemValueLeft?.setLoadedText(value)
        metaPassItemSubValueLeft?.visibility = View.GONE
    }

    /**
     * Styles the row by rowType.rowNumber and then lets the RowTypeInflater fill the views from
     * the pass.
     */
    override fun bindPass(pass: Pass, unavailable: Boolean) {
        applyTheme()
        // Unattached passes and "dummy" rows are taken out of accessibility navigation.
        if (passType === PassType.UNATTACHED || rowType.item == "dummy") {
            singleItemPassRoot?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // Rows -1 and 0 are header-style, with 20sp text and the item label and image hidden. Rows
        // 1 to 3 use 14sp text with the label and image shown, and other numbers keep the current
        // styling.
        when (rowType.rowNumber) {
            -1, 0 ->  {
                textPassValue?.setPadding(0, 0, 0, 8)
                textPassValue?.textSize = 20.0f
                textPassItem?.visibility = View.GONE
                textPassImage?.visibility = View.GONE
                // Only row 0 also switches to a normal typeface and the black overlay colour.
                if (rowType.rowNumber == 0) {
                    textPassValue?.let {
                        it.setTypeface(null, Typeface.NORMAL)
                        it.setTextColor(ContextCompat.getColor(it.context, co.tallato.sdk.R.color.black_overlay))
                    }
                }
            }
            1 ->  {
                textPassValue?.textSize = 14f
                textPassItem?.visibility = View.VISIBLE
                textPassImage?.visibility = View.VISIBLE
                textPassValue?.setTypeface(null, Typeface.NORMAL)
                val layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, so these 8 values are not scaled by screen density.
                layoutParams.setMargins(8, 8, 0, 8)
                textPassImage?.layoutParams = layoutParams
            }
            2, 3 ->  {
                textPassValue?.textSize = 14f
                textPassItem?.visibility = View.VISIBLE
                textPassImage?.visibility = View.VISIBLE
                textPassValue?.setTypeface(null, Typeface.NORMAL)
                val layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(8, 8, 0, 8)
                textPassImage?.layoutParams = layoutParams
            }
            else -> {
            }
        }
        // Requires a non-null item and all four bound views; if any is null, these assertions
        // throw.
        rowTypeInflater.decideAndInflate(
                rowType.item!!, textPassImage!!, textPassValue!!, textPassItem!!, licenseSpotTV!!,
                pass, rowType, confHelper, rootView, passType)
    }

    /**
     * Used when the header text comes from configuration rather than a string resource; the
     * sub-value is hidden.
     */
    private fun setValue(header: String, value: String?) {
        textPassNickname?.visibility = View.GONE
        metaPassItemLeft?.visibility = View.VISIBLE
        metaPassItemHeaderLeft?.text = header
        metaPassItemValueLeft?.setLoadedText(value)
        metaPassItemSubValueLeft?.visibility = View.GONE
    }

    /**
     * Header from a resource and a plain value; the sub-value is hidden.
     */
    private fun setValue(headerResourceId: Int, value: String?) {
        textPassNickname?.visibility = View.GONE
        metaPassItemLeft?.visibility = View.VISIBLE
        metaPassItemHeaderLeft?.setText(headerResourceId)
        metaPassItemValueLeft?.setLoadedText(value)
        metaPassItemSubValueLeft?.visibility = View.GONE
    }

    /**
     * Draws a V2 barcode bitmap from its payload data, media scheme and media type, sized to the
     * image view.
     */
    private fun setupQRCode(barcodeValidationV2: BarcodeValidationV2) {
        // Posting defers the work until the view has been laid out, so width and height are real
        // sizes rather than 0.
        image?.post {
            // Each side is shrunk by the pixel size returned by dpToPx(2.0). For example, with a
            // 300px wide image and a 4px result, the code is drawn 296px wide.
            val qrWidth: Int = image!!.width - co.tallato.sdk.Utils.dpToPx(2.0)
            val qrHeight: Int = image!!.height - co.tallato.sdk.Utils.dpToPx(2.0)
            // Runs once, with no retry, unlike the INIT path; an error only hides the spinner.
            Observable.fromCallable {
                QrBitmapFactory.createQR(barcodeValidationV2.payloadData, qrWidth, qrHeight,
                        barcodeValidationV2.mediaScheme, barcodeValidationV2.mediaType)
            }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Bitmap> {
                override fun onNext(bitmap: Bitmap) {
                    // On success, the spinner is hidden and InitQrCodeReady is posted before the
                    // bitmap is set on the image.
                    progressBar.hide()
                    eventBus?.postEvent(UseTicketsEvents.InitQrCodeReady())
                    image?.setImageBitmap(bitmap)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    progressBar.hide()
                }
            })
        }
    }
}
