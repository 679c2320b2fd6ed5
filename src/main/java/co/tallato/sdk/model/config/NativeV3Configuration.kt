package co.tallato.sdk.model.config

import co.tallato.domain.model.authentication.Formly
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.sdk.model.menu.MenuList
import co.tallato.sdk.schedules.ScheduleItem

import com.google.gson.annotations.SerializedName

/**
 * The configuration of the customer mobile app: its menus, forms, colours, formats, limits and
 * features. A feature the configuration does not mention is off.
 */
data class NativeV3Configuration(

    @SerializedName("client_id")
    val clientId: String? = null,

    @SerializedName("build_identifiers")
    val buildIdentifiers: List<BuildIdentifier> = emptyList(),

    // menus; each item's action names the screen it opens

    @SerializedName("navigation_menu")
    val navigationMenu: MenuList = MenuList(),

    @SerializedName("settings_menu")
    val settingsMenu: MenuList = MenuList(),

    @SerializedName("more_info_menu")
    val moreInfoMenu: MenuList = MenuList(),

    @SerializedName("maps_menu")
    val mapsMenu: MenuList = MenuList(),

    /** What can be done with one fare medium (card). */
    @SerializedName("fare_medium_card_details_menu")
    val fareMediumCardDetailsMenu: List<MenuItem> = emptyList(),

    // forms

    @SerializedName("sign_up_form")
    val signUpForm: List<Formly> = emptyList(),

    @SerializedName("forgot_password_form")
    val forgotPasswordForm: List<Formly> = emptyList(),

    @SerializedName("account_management_form")
    val accountManagementForm: List<Formly> = emptyList(),

    @SerializedName("native_app_support_form")
    val nativeAppSupportForm: List<Formly> = emptyList(),

    // look and formats

    @SerializedName("themes")
    val themes: Themes = Themes(),

    /** A SimpleDateFormat pattern. */
    @SerializedName("date_display_format")
    val dateDisplayFormat: String? = null,

    /** A SimpleDateFormat pattern. */
    @SerializedName("time_display_format")
    val timeDisplayFormat: String? = null,

    @SerializedName("purchase_options")
    val purchaseOptions: PurchaseOptions = PurchaseOptions(),

    /** Language tags (such as "en-US") of the languages the organization's services speak; the first is the default. */
    @SerializedName("supported_locales")
    val supportedLocales: List<String> = emptyList(),

    /** The label of a card's "last updated" row, by language tag. */
    @SerializedName("fare_media_last_update_label")
    val fareMediaLastUpdateLabel: Map<String, String>? = null,

    /** The columns of a timetable, in order. */
    @SerializedName("schedule_items")
    val scheduleItems: List<ScheduleItem> = emptyList(),

    /** The social sign-in buttons shown: "googleplus", "Facebook", "AppleId". */
    @SerializedName("social_sign_in_list")
    val socialSignInList: List<String>? = null,

    /** The screens (keys) that show an info icon with an explanation of the screen. */
    @SerializedName("info_icon_screens")
    val infoIconScreens: List<String> = emptyList(),

    /** Payment kinds (PaymentsOrderName) in the order they are listed. */
    @SerializedName("payments_order")
    val paymentsOrder: List<String> = emptyList(),

    /** Store filter value uuids by the service level keys that link to the store. */
    @SerializedName("service_levels")
    val serviceLevels: Map<String, String> = emptyMap(),

    @SerializedName("hcaptcha_site_key")
    val hCaptchaSiteKey: String? = null,

    // limits; amounts in cents

    @SerializedName("pin_length")
    val pinLength: Int = 0,

    @SerializedName("voucher_code_length")
    val voucherCodeLength: Int = 0,

    @SerializedName("max_cart_item_count")
    val maxCartItemCount: Int = 0,

    /** How often a virtual card can be moved to another device within [transferCountResetPeriod] days. */
    @SerializedName("max_transfer_count")
    val maxTransferCount: Int = 0,

    @SerializedName("transfer_count_reset_period")
    val transferCountResetPeriod: Int = 0,

    /** The least cash that can be paid at a retail store. */
    @SerializedName("incomm_min_value")
    val incommMinValue: Int = 0,

    @SerializedName("incomm_max_value")
    val incommMaxValue: Int = 0,

    // features

    @SerializedName("native_authentication")
    val nativeAuthentication: Boolean = false,

    @SerializedName("sign_in_logo_visible")
    val signInLogoVisible: Boolean = false,

    @SerializedName("sign_in_captcha_enabled")
    val signInCaptchaEnabled: Boolean = false,

    @SerializedName("sign_up_captcha_enabled")
    val signUpCaptchaEnabled: Boolean = false,

    @SerializedName("update_profile_captcha_enabled")
    val updateProfileCaptchaEnabled: Boolean = false,

    @SerializedName("multi_factor_auth_enabled")
    val multiFactorAuthEnabled: Boolean = false,

    @SerializedName("biometric_authentication_enabled")
    val biometricAuthenticationEnabled: Boolean = false,

    @SerializedName("security_questions_enabled")
    val securityQuestionsEnabled: Boolean = false,

    @SerializedName("notifications_enabled")
    val notificationsEnabled: Boolean = false,

    @SerializedName("custom_in_app_messaging_ui")
    val customInAppMessagingUi: Boolean = false,

    @SerializedName("elerts_sdk_enabled")
    val elertsSdkEnabled: Boolean = false,

    @SerializedName("elerts_sdk_enabled_on_tickets_screen")
    val elertsSdkEnabledOnTicketsScreen: Boolean = false,

    @SerializedName("enable_nfc_reader_mode")
    val enableNfcReaderMode: Boolean = false,

    @SerializedName("host_card_emulation_enabled")
    val hostCardEmulationEnabled: Boolean = false,

    @SerializedName("show_time_sync_alert")
    val showTimeSyncAlert: Boolean = false,

    /** Whether riders keep their passes on fare media (cards). */
    @SerializedName("faremedia_app")
    val faremediaApp: Boolean = false,

    @SerializedName("transfer_pass_in_use_tickets_enabled")
    val transferPassInUseTicketsEnabled: Boolean = false,

    @SerializedName("transfer_virtual_card_enabled")
    val transferVirtualCardEnabled: Boolean = false,

    @SerializedName("hide_create_button")
    val hideCreateButton: Boolean = false,

    @SerializedName("fare_medium_nickname_mandatory")
    val fareMediumNicknameMandatory: Boolean = false,

    @SerializedName("disable_fare_category_selection")
    val disableFareCategorySelection: Boolean = false,

    @SerializedName("upass_registration_code_required")
    val upassRegistrationCodeRequired: Boolean = false,

    /** Says "fare" where the app otherwise says "ticket". */
    @SerializedName("use_wording_fare")
    val useWordingFare: Boolean = false,

    /** Says "link physical card" where the app otherwise says "link existing card". */
    @SerializedName("use_link_physical_card_string")
    val useLinkPhysicalCardString: Boolean = false,

    @SerializedName("google_pay_enabled_on_store_screen")
    val googlePayEnabledOnStoreScreen: Boolean = false,

    /** Cards are added on the payment processor's (NMI) web page instead of the app's form. */
    @SerializedName("nmi_enabled")
    val nmiEnabled: Boolean = false,

    @SerializedName("additional_cc_fields_required")
    val additionalCcFieldsRequired: Boolean = false,

    @SerializedName("credit_card_alert_message_enabled")
    val creditCardAlertMessageEnabled: Boolean = false,

    @SerializedName("commuter_benefits_funds_allowed")
    val commuterBenefitsFundsAllowed: Boolean = false
)
