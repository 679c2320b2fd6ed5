/*
 * Loads the shipped configuration through ConfigModule into a ConfHelper and checks what the
 * screens read from it. That covers menu screen keys and titles, form keys and validation, colours
 * and date formats, currency text from cents, the order of payment kinds, feature flags and
 * language tags. The default locale is set to US before each test and restored afterwards, because
 * the formatting and language answers depend on it. parse builds a ConfHelper from inline JSON
 * with the same Gson setup, to show how a configuration with missing parts is read.
 */
package co.tallato.helpers

import android.view.ContextThemeWrapper
import android.widget.EditText
import co.tallato.di.modules.ConfigModule
import co.tallato.sdk.model.config.Conf
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.sdk.model.menu.MenuGroup
import co.tallato.sdk.model.payment_methods.PaymentsOrderName
import co.tallato.sdk.serializers.NativeV3ConfigSerializer
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale

/**
 * The configuration that ships with the app (assets/conf.json) as the screens read it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before setUp changes it, so tearDown can restore
     * the device's locale.
     */
    private val locale = Locale.getDefault()
    private lateinit var conf: ConfHelper

    @Before
    fun setUp() {
        // Set before the helper is built, so every test starts from US formatting.
        Locale.setDefault(Locale.US)
        conf = ConfHelper(app, ConfigModule().provideConf())
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    /** A configuration read the way the app reads its own. */
    private fun parse(json: String): ConfHelper = ConfHelper(app, GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeHierarchyAdapter(NativeV3Configuration::class.java, NativeV3ConfigSerializer())
        .create().fromJson(json, Conf::class.java))

    /**
     * Flattens menu groups to their items' screen keys, skipping items with no action or no
     * screen. A null list gives an empty result.
     */
    private fun screens(groups: List<MenuGroup>?) = groups.orEmpty().flatMap { it.items }.mapNotNull { it.action?.screen }

    @Test
    fun menusOpenTheAppsScreensByKey() {
        val settings = conf.supportedSettingsList
        // An exact list, so the configured order is checked as well as which keys are present.
        assertEquals(listOf("account_management", "change_password", "manage_pin", "security_questions",
            "multi_factor_authentication", "biometric_authentication", "account_photo", "payment_methods",
            "purchase_history", "subscriptions", "voucher_redeem", "fare_capping", "notifications", "notification_settings",
            "elerts_action_sheet", "native_app_support", "acknowledgments", "logout"), screens(settings.signedInMenuGroups))
        assertEquals(listOf("login", "native_app_support", "acknowledgments"), screens(settings.getSignedOutMenuGroups()))
        // containsAll is used here, so the navigation menu may hold more screens than these.
        assertTrue(screens(conf.conf.clients.customerMobile.navigationMenu.signedInMenuGroups).containsAll(
            listOf("use_tickets", "buy_tickets", "manage_cards", "native_schedule", "rewards", "more_menu", "maps_menu", "settings")))

        // titles are looked up by screen key, among the items the rider's state shows
        assertEquals("My tickets", conf.getNavigationMenuScreenTitleFromTheConfig("use_tickets"))
        // Only the first flag differs between these two calls; with it false, the manage_pin title
        // is not found and null comes back.
        assertEquals("Manage PIN", conf.getSettingsMenuScreenTitleFromTheConfig(true, true, "manage_pin"))
        assertNull(conf.getSettingsMenuScreenTitleFromTheConfig(false, true, "manage_pin"))
        // The key asked for depends on isConnectApp, so the check holds either way.
        assertEquals("Fare capping", conf.getFareMediumCardDetailTitleFromTheConfig(
            if (conf.isConnectApp) "connect_fare_capping" else "fare_capping"))

        // the "more" menu opens a menu of its own, whose items go with the action
        val about = conf.supportedMoreInfoList.menuGroups.flatMap { it.items }.single { it.title == "About" }
        // single fails unless exactly one item is titled About. Its action carries its own menu
        // groups.
        assertEquals(listOf("acknowledgments"), screens(about.action!!.menuGroups))
        // Every item in the maps menu has a hyperlink.
        assertTrue(conf.supportedMapsMenuList.menuGroups.flatMap { it.items }.all { it.action?.hyperlink != null })
    }

    @Test
    fun formsCarryTheKeysTheScreensAndTheServerUse() {
        // Seven keys in order, including the sign_up submit entry, so buttons are listed among the
        // fields.
        assertEquals(listOf("first_name", "last_name", "email", "confirm_email", "password", "confirm_password", "sign_up"),
            conf.supportedFormlySignUpList.map { it.key })
        assertEquals(listOf("email", "reset_password"), conf.forgotPasswordForms.map { it.key })
        assertTrue(conf.accountManagementForms.map { it.key }.containsAll(listOf("first_name", "last_name", "email", "update", "init_delete_account")))
        assertEquals(listOf("email_address", "message", "app_support_submit"), conf.nativeAppSupportForms.map { it.key })

        // a screen that drops fields from its list leaves the next screen's list whole
        conf.supportedFormlySignUpList.clear()
        // After clear() the getter still returns all 7, so each call hands out a list that the
        // caller's changes do not reach.
        assertEquals(7, conf.supportedFormlySignUpList.size)

        // the form's own rules check what the rider types
        val email = conf.supportedFormlySignUpList.single { it.key == "email" }
        // The AppTheme context lets the Material TextInputLayout build its views, and the added
        // EditText becomes its editText.
        val layout = TextInputLayout(ContextThemeWrapper(app, R.style.AppTheme)).apply { addView(EditText(context)) }
        val validator = FormValidator(email, layout)
        // Registered as a text watcher so later edits reach the validator; the second check calls
        // only isValid.
        layout.editText!!.addTextChangedListener(validator)
        layout.editText!!.setText("ann.lee")
        // validate() puts the email rule's message on the layout as its error.
        validator.validate()
        assertFalse(validator.isValid())
        assertEquals("Email is not valid.", layout.error)
        layout.editText!!.setText("ann.lee@example.org")
        assertTrue(validator.isValid())
    }

    @Test
    fun coloursAndDateFormatsComeFromTheConfiguration() {
        assertEquals(0xFF00796B.toInt(), conf.dataThemeAccentColor)
        assertEquals(0xFF1565C0.toInt(), conf.getAccentThemeBacgroundColor())
        assertEquals(0xFFD32F2F.toInt(), conf.indicatorsError)

        val time = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 7) }.timeInMillis
        // Under the US locale set in setUp, the pattern is month/day/year with a 12-hour clock.
        assertEquals("03/05/2024, 2:07 PM", conf.getFormattedDateAndTime(time))
    }

    @Test
    fun amountsInCentsAreShownInTheConfiguredCurrency() {
        // Amounts are in cents: 1250 becomes $12.50, 123405 gets a grouping comma, and null gives
        // null.
        assertEquals("$12.50", conf.getConfigurationPurchaseOptionsCurrencySymbol(1250))
        assertEquals("$0.00", conf.getConfigurationPurchaseOptionsCurrencySymbol(0))
        assertEquals("$1,234.05", conf.getConfigurationPurchaseOptionsCurrencySymbol(123405))
        assertNull(conf.getConfigurationPurchaseOptionsCurrencySymbol(null))
        // whole units leave the cents out, other amounts keep them
        assertEquals("$20", conf.getConfigurationPurchaseOptionsCurrencySymbol(conf.incommMinValue, true))
        assertEquals("$20.50", conf.getConfigurationPurchaseOptionsCurrencySymbol(2050, true))
        // analytics get the plain number
        assertEquals("12.50", conf.getConfigurationPurchaseOptionsCurrency(1250))

        // the device's language places the symbol
        Locale.setDefault(Locale.GERMANY)
        // Under the German locale the comma is the decimal mark, and the symbol follows the amount
        // after a no-break space.
        assertEquals("12,50\u00a0$", conf.getConfigurationPurchaseOptionsCurrencySymbol(1250))
    }

    @Test
    fun paymentKindsAreListedInTheConfiguredOrder() {
        // Sorting every kind by getOrderOf gives the display order; only the first three are
        // pinned here.
        val kinds = PaymentsOrderName.values().sortedBy { conf.getOrderOf(it) }
        assertEquals(listOf(PaymentsOrderName.wallet, PaymentsOrderName.card, PaymentsOrderName.googlepay), kinds.take(3))

        // kinds the order leaves out come after those it names
        val cardFirst = parse("""{"clients": {"customer_mobile": {"payments_order": ["card", "paypal"]}}}""")
        // card is at index 0 of the given order. wallet is missing from it and gets 2, one past
        // the two named kinds.
        assertEquals(0, cardFirst.getOrderOf(PaymentsOrderName.card))
        assertEquals(2, cardFirst.getOrderOf(PaymentsOrderName.wallet))
    }

    @Test
    fun featuresAreOnOnlyWhereTheConfigurationSaysSo() {
        assertTrue(conf.isMultiFactorAuthEnabled && conf.isSecurityQuestionsEnabled && conf.isNotificationEnabled)
        // Info icons are switched on per screen key.
        assertTrue(conf.isInfoIconEnabledFor("create_virtual_card"))
        assertFalse(conf.isInfoIconEnabledFor("use_tickets"))
        val organization = conf.organization.uuid
        // These flags are keyed by organization uuid, so another id answers false.
        assertTrue(conf.isMultiPassesActivationEnabled(organization) && conf.isDisplayLongNameForOd(organization))
        assertFalse(conf.isMultiPassesActivationEnabled("another-organization"))

        // a configuration that leaves them out has them off, and answers in the device's language
        val bare = parse("""{"organization": {"uuid": "o-1"}, "clients": {"customer_mobile": {}}}""")
        // Missing sections read as false rather than throwing.
        assertFalse(bare.isMultiFactorAuthEnabled || bare.isInfoIconEnabledFor("create_virtual_card")
            || bare.isMultiPassesActivationEnabled("o-1"))
        Locale.setDefault(Locale.FRANCE)
        assertEquals("fr-FR", bare.supportedLocaleLanguageTag)
        // the configured services speak only their own languages, the first by default
        assertEquals("en-US", conf.supportedLocaleLanguageTag)
        Locale.setDefault(Locale("es", "US"))
        // US Spanish is kept as is, while France under the shipped configuration falls back to
        // en-US.
        assertEquals("es-US", conf.supportedLocaleLanguageTag)
    }
}
