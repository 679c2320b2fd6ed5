/*
 * Reads values out of the injected Conf for the UI. Most members go through configuration(), which
 * picks the customer mobile client's settings; the rest go through the organization. Colour
 * strings are parsed into ints and used to tint drawables, cent amounts become formatted currency
 * text, and menu trees are searched for the title of the item that opens a screen. Nothing is
 * cached: every call reads the Conf again, and each form getter builds a new list.
 */
package co.tallato.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import org.octa.tallato.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import co.tallato.domain.model.authentication.Formly;
import co.tallato.sdk.model.common.Action;
import co.tallato.sdk.model.config.BarcodeValidation;
import co.tallato.sdk.model.config.ChildOrganization;
import co.tallato.sdk.model.config.Conf;
import co.tallato.sdk.model.config.Domain;
import co.tallato.sdk.model.config.NativeV3Configuration;
import co.tallato.sdk.model.config.Organization;
import co.tallato.sdk.model.config.PassViewRowConfiguration;
import co.tallato.sdk.model.config.PurchaseOptions;
import co.tallato.sdk.model.config.ThemeColors;
import co.tallato.sdk.model.config.Themes;
import co.tallato.sdk.model.menu.MenuGroup;
import co.tallato.sdk.model.menu.MenuItem;
import co.tallato.sdk.model.menu.MenuList;
import co.tallato.sdk.model.payment_methods.PaymentsOrderName;
import co.tallato.sdk.schedules.ScheduleItem;

/**
 * The organization's configuration as the screens read it: colours, formats, menus, forms,
 * limits and features. Java, because callers use both its getters and their property forms.
 */
public class ConfHelper {

    /**
     * Used only to load the drawables that tinted() colours.
     */
    private final Context context;
    private final Conf conf;

    @Inject
    public ConfHelper(Context context, Conf conf) {
        this.context = context;
        this.conf = conf;
    }

    private NativeV3Configuration configuration() {
        // Every configuration read below passes through here. If getClients() gives null, each of
        // those calls throws a NullPointerException.
        return conf.getClients().getCustomerMobile();
    }

    public Conf getConf() {
        return conf;
    }

    public Organization getOrganization() {
        return conf.getOrganization();
    }

    public Domain getDomain() {
        return getOrganization().getDomain();
    }

    public String clientId() {
        return configuration().getClientId();
    }

    // colours

    private Themes themes() {
        return configuration().getThemes();
    }

    private static int color(String value) {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a few colour names, and throws
        // IllegalArgumentException on anything else. A malformed theme string therefore fails the
        // getter that reads it rather than falling back.
        return Color.parseColor(value);
    }

    public int getHeaderThemeBackgroundColor() {
        return color(themes().getHeader().getBackgroundColor());
    }

    public int getHeaderThemeAccentColor() {
        return color(themes().getHeader().getAccentColor());
    }

    public int getHeaderThemePrimaryTextColor() {
        return color(themes().getHeader().getPrimaryTextColor());
    }

    public int getHeaderThemeSecondaryTextColor() {
        return color(themes().getHeader().getSecondaryTextColor());
    }

    public int getNavigationThemeAccentColor() {
        return color(themes().getNavigation().getAccentColor());
    }

    public int getNavigationThemePrimaryTextColor() {
        return color(themes().getNavigation().getPrimaryTextColor());
    }

    public int getAccentThemeBacgroundColor() {
        return color(themes().getAccent().getBackgroundColor());
    }

    public int getAccentThemeAccentColor() {
        return color(themes().getAccent().getAccentColor());
    }

    public int getAccentThemePrimaryTextColor() {
        return color(themes().getAccent().getPrimaryTextColor());
    }

    public int getAccentThemeSecondaryTextColor() {
        return color(themes().getAccent().getSecondaryTextColor());
    }

    public int getBackgroundThemeBackgroundColor() {
        return color(themes().getBackground().getBackgroundColor());
    }

    public int getBackgroundThemeAccentColor() {
        return color(themes().getBackground().getAccentColor());
    }

    public int getBackgroundThemePrimaryTextColor() {
        return color(themes().getBackground().getPrimaryTextColor());
    }

    public int getBackgroundThemeSecondaryTextColor() {
        return color(themes().getBackground().getSecondaryTextColor());
    }

    public int getDataThemeBackgroundColor() {
        return color(themes().getData().getBackgroundColor());
    }

    public int getDataThemeAccentColor() {
        return color(themes().getData().getAccentColor());
    }

    public int getDataThemePrimaryTextColor() {
        return color(themes().getData().getPrimaryTextColor());
    }

    public int getCollectionThemeBackgroundColor() {
        return color(themes().getCollection().getBackgroundColor());
    }

    public int getCollectionThemeAccentColor() {
        return color(themes().getCollection().getAccentColor());
    }

    public int getCollectionThemePrimaryTextColor() {
        return color(themes().getCollection().getPrimaryTextColor());
    }

    public int getStatusBarColor() {
        return color(themes().getStatusBarColor());
    }

    public int getIndicatorsError() {
        return color(themes().getIndicatorsErrorColor());
    }

    /** The toolbar's back arrow, in the header's text colour. */
    public Drawable getUpArrowDrawable() {
        return tinted(R.drawable.abc_ic_ab_back_material, getHeaderThemePrimaryTextColor());
    }

    /** One of the app's icons in the data theme's accent colour, as the rows of a pass show them. */
    public Drawable getDrawableById(int id) {
        return tinted(id, getDataThemeAccentColor());
    }

    private Drawable tinted(int id, int color) {
        // mutate() gives this drawable its own state. Without it, the tint would reach other
        // drawables loaded from the same resource, so tinting the back arrow would recolour it
        // wherever it is used.
        Drawable drawable = AppCompatResources.getDrawable(context, id).mutate();
        drawable.setTint(color);
        return drawable;
    }

    // formats

    public DateFormat getDateDisplayFormat() {
        // A new formatter each call, because SimpleDateFormat keeps mutable state while formatting
        // and must not be shared between threads. An invalid configured pattern throws
        // IllegalArgumentException here.
        return new SimpleDateFormat(configuration().getDateDisplayFormat(), Locale.getDefault());
    }

    public DateFormat getTimeDisplayFormat() {
        return new SimpleDateFormat(configuration().getTimeDisplayFormat(), Locale.getDefault());
    }

    /** The date, a comma and the time, each in its configured format. */
    public String getFormattedDateAndTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        // Both parts format the same Date, built from milliseconds since the epoch, in the
        // device's default time zone.
        return getDateDisplayFormat().format(date) + ", " + getTimeDisplayFormat().format(date);
    }

    /** An amount in cents with the configured currency symbol, for example 1250 as "$12.50". */
    public String getConfigurationPurchaseOptionsCurrencySymbol(Integer amount) {
        return getConfigurationPurchaseOptionsCurrencySymbol(amount, false);
    }

    /**
     * An amount in cents with the configured currency symbol, placed as the device's language
     * places it. With wholeUnits, an amount of whole dollars leaves the cents out ("$20").
     */
    public String getConfigurationPurchaseOptionsCurrencySymbol(Integer amount, boolean wholeUnits) {
        // A missing amount gives null, not a zero price, so callers must handle it.
        if (amount == null) {
            return null;
        }
        PurchaseOptions purchaseOptions = configuration().getPurchaseOptions();
        // The locale decides where the symbol goes and which separators appear. The cast to
        // DecimalFormat is what lets the symbol be swapped below.
        DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
        // setCurrency sets the fraction digits to the currency's default, two for US dollars. It
        // also replaces the symbol, so it must run before the configured symbol is applied.
        format.setCurrency(currency());
        // getDecimalFormatSymbols returns a copy, so the change only takes effect once the symbols
        // are set back on the format.
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // The configured symbol replaces the locale's own, so a locale that would show the
        // currency as something else still shows the configured one.
        symbols.setCurrencySymbol(purchaseOptions.getCurrencySymbol());
        format.setDecimalFormatSymbols(symbols);
        BigDecimal value = inUnits(amount);
        // For example, 2000 cents is 20.00, stripTrailingZeros makes it 2E+1 with scale -1, so the
        // cents are dropped and the text is "$20". 2050 cents is 20.5 with scale 1 and stays
        // "$20.50".
        if (wholeUnits && value.stripTrailingZeros().scale() <= 0) {
            // Zero fraction digits is set only when the amount has no cents, so no value is
            // rounded.
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(0);
        }
        // The BigDecimal is formatted directly, never through a double.
        return format.format(value);
    }

    /** An amount in cents as a plain number of the currency, for example 1250 as "12.50". */
    public String getConfigurationPurchaseOptionsCurrency(Integer amount) {
        // toPlainString never uses exponent notation, and inUnits keeps the trailing zeros, so
        // 1200 gives "12.00".
        return amount == null ? null : inUnits(amount).toPlainString();
    }

    private Currency currency() {
        // The configured value must be an ISO 4217 code; Currency.getInstance throws
        // IllegalArgumentException for anything else.
        return Currency.getInstance(configuration().getPurchaseOptions().getCurrency());
    }

    private BigDecimal inUnits(int amount) {
        // valueOf(unscaled, scale) places the decimal point scale digits from the right: 1250 with
        // two digits is 12.50. A currency with no minor unit has scale 0, so 1250 stays 1250.
        return BigDecimal.valueOf(amount, currency().getDefaultFractionDigits());
    }

    // menus

    public MenuList getSupportedSettingsList() {
        return configuration().getSettingsMenu();
    }

    public MenuList getSupportedMoreInfoList() {
        return configuration().getMoreInfoMenu();
    }

    public MenuList getSupportedMapsMenuList() {
        return configuration().getMapsMenu();
    }

    /** The title of the drawer item that opens this screen, or null when the drawer has none. */
    public String getNavigationMenuScreenTitleFromTheConfig(String screen) {
        MenuList menu = configuration().getNavigationMenu();
        // Signed-in groups are searched first, then signed-out, then the plain groups, and the
        // first title found wins. A screen listed in several of them therefore gets its signed-in
        // title. Sub-menus are not searched.
        String title = findTitleInGroups(menu.getSignedInMenuGroups(), screen, false);
        if (title == null) {
            title = findTitleInGroups(menu.getSignedOutMenuGroups(), screen, false);
        }
        if (title == null) {
            title = findTitleInGroups(menu.getMenuGroups(), screen, false);
        }
        return title;
    }

    /**
     * The title of the settings item that opens this screen, among the items a signed-in (or
     * signed-out) rider sees, and with inSubMenus also among the items of the menus they open.
     */
    public String getSettingsMenuScreenTitleFromTheConfig(boolean signedIn, boolean inSubMenus, String screen) {
        MenuList menu = configuration().getSettingsMenu();
        return findTitleInGroups(signedIn ? menu.getSignedInMenuGroups() : menu.getSignedOutMenuGroups(), screen, inSubMenus);
    }

    /** The title of the fare medium action that opens this screen. */
    public String getFareMediumCardDetailTitleFromTheConfig(String screen) {
        // Searches only the top-level items of this menu, which has no groups around them.
        return findTitleInItems(configuration().getFareMediumCardDetailsMenu(), screen, false);
    }

    private static String findTitleInGroups(List<MenuGroup> groups, String screen, boolean inSubMenus) {
        // A null group list counts as no match, so the caller falls through to its next list.
        if (groups == null) {
            return null;
        }
        for (MenuGroup group : groups) {
            String title = findTitleInItems(group.getItems(), screen, inSubMenus);
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    private static String findTitleInItems(List<MenuItem> items, String screen, boolean inSubMenus) {
        // Search is depth-first in list order. An item's own screen is checked before its
        // sub-menus, and a match in a sub-menu returns before any later sibling is looked at.
        for (MenuItem item : items) {
            Action action = item.getAction();
            if (action == null) {
                continue;
            }
            // The test is called on screen, so that argument must not be null. An action with a
            // null screen simply fails to match. Case is ignored, so "Settings" matches
            // "settings".
            if (screen.equalsIgnoreCase(action.getScreen())) {
                return item.getTitle();
            }
            if (inSubMenus) {
                // Passes inSubMenus on as true, so every deeper level is searched as well.
                String title = findTitleInGroups(action.getMenuGroups(), screen, true);
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    // forms; each call gives a list of its own, as the form screens filter the list they get

    public List<Formly> getSupportedFormlySignUpList() {
        // The copy is shallow: callers can add or remove entries freely, but the Formly objects
        // themselves are shared with the Conf.
        return new ArrayList<>(configuration().getSignUpForm());
    }

    public List<Formly> getForgotPasswordForms() {
        return new ArrayList<>(configuration().getForgotPasswordForm());
    }

    public List<Formly> getAccountManagementForms() {
        return new ArrayList<>(configuration().getAccountManagementForm());
    }

    public List<Formly> getNativeAppSupportForms() {
        return new ArrayList<>(configuration().getNativeAppSupportForm());
    }

    // organization

    public List<ChildOrganization> getChildOrganizations() {
        return getOrganization().getChildOrganizations();
    }

    /** The name of the agency with this legacy uuid, or null when it is none of the organization's. */
    public String getChildOrganizationName(String legacyUuid) {
        List<ChildOrganization> children = getChildOrganizations();
        if (children != null) {
            for (ChildOrganization child : children) {
                // Called on the argument, so a null legacyUuid throws, while a child without a
                // legacy uuid is just skipped. The first child that matches gives the name.
                if (legacyUuid.equals(child.getLegacyUuid())) {
                    return child.getName();
                }
            }
        }
        return null;
    }

    public boolean isMultiAgencyOrganisation() {
        return getOrganization().isMultiAgency();
    }

    public boolean isConnectApp() {
        return getOrganization().isConnectApp();
    }

    /** Whether passes of this organization can be selected and activated several at once. */
    public boolean isMultiPassesActivationEnabled(String organizationUuid) {
        List<String> organizations = getOrganization().getMultiPassesActivation();
        // A null list means the feature is off for every organization.
        return organizations != null && organizations.contains(organizationUuid);
    }

    /** Whether passes of this organization show the long names of their origin and destination. */
    public boolean isDisplayLongNameForOd(String organizationUuid) {
        // The uuid must match an entry exactly, including case.
        return getOrganization().getDisplayLongNameForOd().contains(organizationUuid);
    }

    public List<PassViewRowConfiguration> getOrganizationPassRowConfigs() {
        return getOrganization().getPassRowConfigurations();
    }

    public List<PassViewRowConfiguration> getOrganizationFareMediumConfigs() {
        return getOrganization().getFareMediumRowConfigurations();
    }

    public BarcodeValidation getBarcodeValidation() {
        return getOrganization().getPassConfiguration().getBarcodeValidation();
    }

    /** Seconds between two barcodes of a card. */
    public long getQrCodeRefreshRate() {
        return getBarcodeValidation().getRefreshRate();
    }

    // values and limits

    public List<ScheduleItem> getScheduleItems() {
        return configuration().getScheduleItems();
    }

    /** The device's language when the organization's services speak it, else their first language. */
    public String getSupportedLocaleLanguageTag() {
        String deviceTag = Locale.getDefault().toLanguageTag();
        List<String> supported = configuration().getSupportedLocales();
        // With supported tags en-US and es-US, a device on fr-FR gets en-US. An empty list returns
        // the device tag unchanged. Tags must match exactly, so a device on "en" does not match
        // "en-US".
        return supported.isEmpty() || supported.contains(deviceTag) ? deviceTag : supported.get(0);
    }

    public String getHCaptchaSiteKey() {
        return configuration().getHCaptchaSiteKey();
    }

    /**
     * The place of a payment kind among the payment methods: its place in the configured order;
     * kinds the order leaves out come after those it names.
     */
    public int getOrderOf(PaymentsOrderName name) {
        List<String> order = configuration().getPaymentsOrder();
        int index = order.indexOf(name.name());
        // Matches the enum constant's name exactly. With an order naming two kinds, the second
        // gives 1 and every unnamed kind gives 2, so all unnamed kinds share one place after the
        // named ones.
        return index >= 0 ? index : order.size();
    }

    /** The store filter value uuid of a configured service level key, or null. */
    public String getServiceLevelUUID(String serviceLevel) {
        // A map lookup, so an unknown key gives null.
        return configuration().getServiceLevels().get(serviceLevel);
    }

    public int getPinLength() {
        return configuration().getPinLength();
    }

    public int getVoucherCodeLength() {
        return configuration().getVoucherCodeLength();
    }

    public int getMaxCartItemCount() {
        return configuration().getMaxCartItemCount();
    }

    public int getMaxTransferCount() {
        return configuration().getMaxTransferCount();
    }

    public int getTransferCountResetPeriod() {
        return configuration().getTransferCountResetPeriod();
    }

    public int getIncommMinValue() {
        return configuration().getIncommMinValue();
    }

    public int getIncommMaxValue() {
        return configuration().getIncommMaxValue();
    }

    // features

    public boolean isAuthenticationNative() {
        // Reads the same flag as isNativeLogin.
        return configuration().getNativeAuthentication();
    }

    public boolean isNativeLogin() {
        return configuration().getNativeAuthentication();
    }

    public boolean isSignInLogoVisible() {
        return configuration().getSignInLogoVisible();
    }

    public boolean isSignInCaptchaEnabled() {
        return configuration().getSignInCaptchaEnabled();
    }

    public boolean isSignupCaptchaEnabled() {
        return configuration().getSignUpCaptchaEnabled();
    }

    public boolean isUpdateProfileCaptchaEnabled() {
        return configuration().getUpdateProfileCaptchaEnabled();
    }

    public boolean isMultiFactorAuthEnabled() {
        return configuration().getMultiFactorAuthEnabled();
    }

    public boolean isBiometricAuthenticationEnabled() {
        return configuration().getBiometricAuthenticationEnabled();
    }

    public boolean isSecurityQuestionsEnabled() {
        return configuration().getSecurityQuestionsEnabled();
    }

    public boolean isNotificationEnabled() {
        return configuration().getNotificationsEnabled();
    }

    public boolean isUsingCustomInAppMessagingUI() {
        return configuration().getCustomInAppMessagingUi();
    }

    public boolean isElertSdkEnabled() {
        return configuration().getElertsSdkEnabled();
    }

    public boolean isElertSdkEnabledOnTicketsScreen() {
        return configuration().getElertsSdkEnabledOnTicketsScreen();
    }

    public boolean getEnableNFCReaderMode() {
        return configuration().getEnableNfcReaderMode();
    }

    public boolean isHostCardEmulationEnabled() {
        return configuration().getHostCardEmulationEnabled();
    }

    public boolean shouldShowTimeSyncAlert() {
        return configuration().getShowTimeSyncAlert();
    }

    public boolean isFaremediaApp() {
        return configuration().getFaremediaApp();
    }

    /** Whether the information icon is shown on this screen (by key). */
    public boolean isInfoIconEnabledFor(String screen) {
        // The key must equal an entry of the configured list exactly.
        return configuration().getInfoIconScreens().contains(screen);
    }

    public boolean isEnableTransferPassInUseTicket() {
        return configuration().getTransferPassInUseTicketsEnabled();
    }

    public boolean isTransferVirtualCardEnabled() {
        return configuration().getTransferVirtualCardEnabled();
    }

    public boolean getShouldHideCreateButton() {
        return configuration().getHideCreateButton();
    }

    public boolean isFareMediumNickNameFieldMandatory() {
        return configuration().getFareMediumNicknameMandatory();
    }

    public boolean shouldDisableFareCategorySelection() {
        return configuration().getDisableFareCategorySelection();
    }

    public boolean isUPassRegistrationCodeRequired() {
        return configuration().getUpassRegistrationCodeRequired();
    }

    public boolean getUseWordingFare() {
        return configuration().getUseWordingFare();
    }

    public boolean getUseLinkPhysicalCardString() {
        return configuration().getUseLinkPhysicalCardString();
    }

    public boolean isGooglePayEnabledOnStoreScreen() {
        return configuration().getGooglePayEnabledOnStoreScreen();
    }

    public boolean isNMIEnabled() {
        return configuration().getNmiEnabled();
    }

    public boolean isAdditionalCCFieldsRequired() {
        return configuration().getAdditionalCcFieldsRequired();
    }

    public boolean isCreditCardAlertMessageEnabled() {
        return configuration().getCreditCardAlertMessageEnabled();
    }

    public boolean isCommuterBenefitsFundsAllowed() {
        return configuration().getCommuterBenefitsFundsAllowed();
    }

    /** The same flag as isCommuterBenefitsFundsAllowed, under the name the balance transfer uses. */
    public boolean isCommuterBenefitFundsAllowed() {
        return isCommuterBenefitsFundsAllowed();
    }
}
