/*
 * Hosts the use-tickets screen: once the user is signed in, it shows either one fare-medium
 * fragment or a ViewPager whose pages the code treats as active, available and history ticket
 * pages, with a notifications badge and an alerts button. Most public methods relay calls: they
 * find the current page by its pager tag and, from its type, work out the offset of the active or
 * available page to forward data or UI calls to. Those offsets assume the active page sits one
 * position before the available page and two before the history page. The badge is driven by
 * onUnreadNotificationsCountChanged, which stores the count and rebuilds the menu. Injection in
 * onCreate must run before confHelper is used, and setupViewPager must run before any relay method
 * reads viewPager.
 */
package co.tallato.use_tickets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import co.tallato.CustomerMobileApp;
import co.tallato.MainActivity;
import co.tallato.analytics.AnalyticsPlatformAdapter;
import co.tallato.appnotification.NotificationsActivity;
import co.tallato.authentication.AuthenticationActivity;
import co.tallato.base.MasterActivity;
import co.tallato.helpers.ConfHelper;
import co.tallato.helpers.RatingAndFeedBackHelper;
import co.tallato.sdk.TallatoSDK;
import co.tallato.sdk.Pass;
import co.tallato.use_tickets.adapter.UseTicketsViewPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.octa.tallato.R;

/**
 * Implements the callbacks the available and active pages use to report a navigate-away reason,
 * and the listener that reports unread notification counts.
 */
public class UseTicketsActivity extends MasterActivity implements UseTicketsAvailableFragment.NavigateAwayReason, UseTicketsActiveFragment.NavigateAwayReason, UseTicketsUIComponent.NotificationsListener {

    private String simpleClassName = getClass().getSimpleName();

    /**
     * Container for FareMediumFragment when fare-medium configs exist; onBackPressed also looks
     * here for a BackHandler.
     */
    @BindView(R.id.fragment)
    FrameLayout fragment;

    @Inject
    ConfHelper confHelper;

    @Inject
    AnalyticsPlatformAdapter analyticsPlatformAdapter;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    /**
     * Assigned in setupViewPager rather than by view binding.
     */
    public ViewPager viewPager;
    private UseTicketsViewPagerAdapter viewPagerAdapter;
    /**
     * Looked up from the same view id as tabLayout, so both fields refer to one TabLayout.
     */
    private TabLayout viewPagerTabs;
    @BindView(R.id.elertsBottomSheet)
    ImageButton bottomSheetBtn;
    /**
     * Starts at 0, so the badge stays hidden until a count is reported.
     */
    private int unreadNotificationsCount;
    /**
     * Defaults to true and is only read or changed through its getter and setter.
     */
    private boolean deviceStolenFlag = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // TODO: Need to handle Permission Request.
    }

    /**
     * Defaults to true; exposed to other code through its getter and setter.
     */
    private boolean shouldShowAppUpdateDialog = true;
    /**
     * Filled in onCreate from the "deepLinkUrl" extra and forwarded to the native login screen so
     * the link survives sign-in.
     */
    public Uri deepLinkUri = null;


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_use_tickets_new;
    }

    /**
     * Sends the user to a sign-in screen chosen by config and closes this screen in both cases.
     */
    private void launchLoginScreen() {

        if (confHelper.isAuthenticationNative()) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            // Tags the launch with its origin and, if present, passes the pending deep link on as
            // a string.
            intent.putExtra("origin", "use_tickets");
            if (deepLinkUri != null) {
                intent.putExtra("deepLinkUrl", deepLinkUri.toString());
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivityForResult(intent, 1);
        }
        // Finishing removes this screen from the back stack, so back from login does not return to
        // a signed-out ticket screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before the login check so launchLoginScreen can forward the link.
        if (getIntent().getStringExtra("deepLinkUrl") != null) {
            deepLinkUri = Uri.parse(getIntent().getStringExtra("deepLinkUrl"));
        }
        // Must come before the first confHelper or analyticsPlatformAdapter use, since both are
        // injected here.
        CustomerMobileApp.Companion.getComponent().inject(this);
        // Reader mode is turned on only when host card emulation is off.
        if (confHelper.getEnableNFCReaderMode() && !confHelper.isHostCardEmulationEnabled()) {
            enableNFCReaderMode();
        }
        // Signed-out users leave at once; the early return skips all view setup and the
        // screen-displayed analytics event.
        if (!TallatoSDK.isLoggedIn()) {
            launchLoginScreen();
            return;
        } else {
            // Set Active menu item as use_tickets on Navigation drawer
            setNavigationViewCheckedItem("use_tickets");
            setToolbarTitle(confHelper.getNavigationMenuScreenTitleFromTheConfig("use_tickets"));
            // Shows the rating prompt once, then clears the app-wide flag so later launches skip
            // it.
            if (CustomerMobileApp.Companion.getIsRatingPopUPRequired()) {
                new RatingAndFeedBackHelper(this).showRatingPopUP();
                CustomerMobileApp.Companion.setRatingPopUpRequired(Boolean.FALSE);
            }

        }

        // Any fare-medium config switches to a single-fragment layout with tabs hidden;
        // setupViewPager is not called in this branch.
        if (confHelper.getOrganizationFareMediumConfigs() != null && !confHelper.getOrganizationFareMediumConfigs().isEmpty()) {
            fragment.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            FareMediumFragment fareMediumFragment = new FareMediumFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fareMediumFragment).commit();

        } else {
            // The "INTENT_INCOMM_USE_TICKET" extra, false when absent, is handed to the pager
            // adapter.
            setupViewPager(getIntent().getBooleanExtra("INTENT_INCOMM_USE_TICKET", false));
            // The button is shown only when alerts are also enabled for this screen, but its tint
            // and click handler are set whenever the alert SDK is enabled.
            if (confHelper.isElertSdkEnabled()) {
                if (confHelper.isElertSdkEnabledOnTicketsScreen()) {
                    bottomSheetBtn.setVisibility(View.VISIBLE);
                }
                Drawable tintedDisputeRaiseIcon = DrawableCompat.wrap(bottomSheetBtn.getDrawable());
                DrawableCompat.setTint(tintedDisputeRaiseIcon, ContextCompat.getColor(this, R.color.orgBackgroundAccentColor));
                bottomSheetBtn.setOnClickListener(v -> showElertsBottomSheet());
            }
        }
        // Logged on both layouts, but only for signed-in users.
        analyticsPlatformAdapter.useTicketsScreenDisplayed();
    }

    /**
     * This method is used to initialise the view pager and its tabs.
     */
    private void setupViewPager(boolean isFromIncomm) {
        // Shows the pager, attaches the adapter and links the tabs to it.
        viewPager = findViewById(R.id.viewPager);
        viewPager.setVisibility(View.VISIBLE);
        viewPagerTabs = findViewById(R.id.tabs);
        viewPagerAdapter = new UseTicketsViewPagerAdapter(getSupportFragmentManager(), this, isFromIncomm);
        // Keeps pages up to two positions from the current one attached, so the tag lookups below
        // can reach neighbours, e.g. the active page at 0 while the history page at 2 is current.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(viewPagerAdapter);
        // Opens on position 1, which the relay offsets treat as the available page.
        viewPager.setCurrentItem(1);
        viewPagerTabs.setupWithViewPager(viewPager);
    }

    private void showElertsBottomSheet() {
        // Looks up the current page by a tag built from the pager's id and position; if that page
        // is not attached, nothing happens.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        // Any page type other than history or available is treated as the active page.
        if (page instanceof TicketHistoryFragment) {
            ((TicketHistoryFragment) page).showElertsBottomSheet();
        } else if (page instanceof UseTicketsAvailableFragment) {
            ((UseTicketsAvailableFragment) page).showElertsBottomSheet();
        } else {
            ((UseTicketsActiveFragment) page).showElertsBottomSheet();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, and with it the notifications badge, exists only when notifications are
        // enabled in config.
        if (confHelper.isNotificationEnabled()) {
            getMenuInflater().inflate(R.menu.menu_use_tickets, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (confHelper.isNotificationEnabled()) {
            // A fresh action view is set on each call, so the badge is rebuilt from
            // unreadNotificationsCount every time the menu is invalidated.
            MenuItem menuItem = menu.findItem(R.id.action_notifications);
            menuItem.setActionView(R.layout.menu_item_notifications_layout);


            TextView tvNotificationCount = menuItem.getActionView().findViewById(R.id.tv_notifications_count);
            tvNotificationCount.setBackgroundTintList(ColorStateList.valueOf(confHelper.getHeaderThemeAccentColor()));
            tvNotificationCount.setTextColor(confHelper.getHeaderThemeSecondaryTextColor());
            // A count of 0 hides the badge; e.g. 3 shows "3" with a plural content description
            // built from the same number.
            if (unreadNotificationsCount == 0) {
                tvNotificationCount.setVisibility(View.GONE);
            } else {
                String count = String.valueOf(unreadNotificationsCount);
                tvNotificationCount.setVisibility(View.VISIBLE);
                tvNotificationCount.setContentDescription(getResources().getQuantityString(R.plurals.notifications_count, unreadNotificationsCount, unreadNotificationsCount));
                tvNotificationCount.setText(count);
            }

            ImageView ivNotification = menuItem.getActionView().findViewById(R.id.iv_notifications);
            ivNotification.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bell_filled));
            ivNotification.setImageTintList(ColorStateList.valueOf(confHelper.getHeaderThemePrimaryTextColor()));
            ivNotification.setContentDescription(getResources().getString(R.string.screen_title_notification));

            // Tapping the bell opens the notifications list.
            menuItem.getActionView().setOnClickListener(view -> {
                Intent intent = new Intent(this, NotificationsActivity.class);
                startActivity(intent);
            });
        }
        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    public void onUnreadNotificationsCountChanged(int unreadNotificationsCount) {
        // Stores the count and invalidates the menu, which calls onPrepareOptionsMenu again to
        // redraw the badge.
        this.unreadNotificationsCount = unreadNotificationsCount;
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 120 with RESULT_OK and data; every other result goes straight
        // to super.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK && data != null) {

            // A missing error message means success, which is the first argument passed to
            // showElertsDialog below.
            String errorMessage = data.getExtras().getString("elert_error_message", null);
            int errorCode = data.getExtras().getInt("elert_error_code");

            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
            if (page == null) {
                return;
            }
            // After showing the dialog on the current page, the available page's cloud error
            // dialog is put on hold, wherever that page sits.
            if (page instanceof TicketHistoryFragment) {
                ((TicketHistoryFragment) page).showElertsDialog((errorMessage == null), errorMessage, errorCode);
                ((TicketHistoryFragment) page).putErrorDialogOnHold();
                // From the history page, the available page is one position back.
                UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
                if (availableFragment != null) {
                    availableFragment.putHoldonCloudErrorDialog();
                }
            } else if (page instanceof UseTicketsAvailableFragment) {
                ((UseTicketsAvailableFragment) page).showElertsDialog((errorMessage == null), errorMessage, errorCode);
                ((UseTicketsAvailableFragment) page).putHoldonCloudErrorDialog();
            } else {
                ((UseTicketsActiveFragment) page).showElertsDialog((errorMessage == null), errorMessage, errorCode);
                // From the active page, the available page is one position ahead.
                UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() + 1));
                if (availableFragment != null) {
                    availableFragment.putHoldonCloudErrorDialog();
                }
            }

        }
        // Called for every result, including handled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the unlimited-callback flag on the active page, found from whichever page is current;
     * nothing happens if that page is not attached.
     */
    public void notifyRefreshToActiveFragment() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof TicketHistoryFragment) {
            // From history the active page is two back; from available it is one back.
            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 2));
            if (activeFragment != null) {
                activeFragment.setUnlimitedCallbackCalled(false);
            }
        } else if (page instanceof UseTicketsActiveFragment) {

            ((UseTicketsActiveFragment) page).setUnlimitedCallbackCalled(false);

        } else if (page instanceof UseTicketsAvailableFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (activeFragment != null) {
                activeFragment.setUnlimitedCallbackCalled(false);
            }
        }
    }


    /**
     * Stops the active page's swipe-refresh indicator, using the same offsets as
     * notifyRefreshToActiveFragment.
     */
    public void CloudPassesLoaded() {

        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof TicketHistoryFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 2));
            if (activeFragment != null) {
                activeFragment.setSwipeRefreshingToFalse();
            }
        } else if (page instanceof UseTicketsActiveFragment) {

            ((UseTicketsActiveFragment) page).setSwipeRefreshingToFalse();

        } else if (page instanceof UseTicketsAvailableFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (activeFragment != null) {
                activeFragment.setSwipeRefreshingToFalse();
            }
        }

    }


    /**
     * Forwards the active passes to the active page; the list is dropped if that page is not
     * attached.
     */
    public void setActivePasses(List<Pass> passes) {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof TicketHistoryFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 2));
            if (activeFragment != null) {
                activeFragment.setActivePasses(passes);
            }
        } else if (page instanceof UseTicketsActiveFragment) {
            ((UseTicketsActiveFragment) page).setActivePasses(passes);
        } else if (page instanceof UseTicketsAvailableFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (activeFragment != null) {
                activeFragment.setActivePasses(passes);
            }
        }
    }

    /**
     * Forwards the unlimited passes to the active page using the same offsets.
     */
    public void setUnlimitedPasses(Set<Pass> unlimitedPasses) {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof TicketHistoryFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 2));
            if (activeFragment != null) {
                activeFragment.setUnlimitedPasses(unlimitedPasses);
            }
        } else if (page instanceof UseTicketsActiveFragment) {
            ((UseTicketsActiveFragment) page).setUnlimitedPasses(unlimitedPasses);
        } else if (page instanceof UseTicketsAvailableFragment) {

            UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (activeFragment != null) {
                activeFragment.setUnlimitedPasses(unlimitedPasses);
            }
        }
    }

    /**
     * Shows the cloud passes error on the available page; when the available page is itself
     * current, no branch matches and nothing is shown.
     */
    public void showCloudPassErrorDialog() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof TicketHistoryFragment) {

            UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (availableFragment != null) {
                availableFragment.showCloudPassesErrorDialog();
            }
        } else if (page instanceof UseTicketsActiveFragment) {

            UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() + 1));
            if (availableFragment != null) {
                availableFragment.showCloudPassesErrorDialog();
            }
        }
    }

    /**
     * Clears selections on the available page, reached directly, one ahead from the active page,
     * or one back from any other page.
     */
    public void clearEnablerAndSelectedTicketsList() {

        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        if (page instanceof UseTicketsAvailableFragment) {
            ((UseTicketsAvailableFragment) page).clearEnablerAndSelectedTicketsList();
        } else if (page instanceof UseTicketsActiveFragment) {

            UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() + 1));
            if (availableFragment != null) {
                availableFragment.clearEnablerAndSelectedTicketsList();
            }
        } else {
            UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
            if (availableFragment != null) {
                availableFragment.clearEnablerAndSelectedTicketsList();
            }
        }
    }

    public boolean isShouldShowAppUpdateDialog() {
        return shouldShowAppUpdateDialog;
    }

    public void setShouldShowAppUpdateDialog(boolean shouldShowAppUpdateDialog) {
        this.shouldShowAppUpdateDialog = shouldShowAppUpdateDialog;
    }

    public boolean getDeviceStolenFlag() {
        return deviceStolenFlag;
    }

    public void setDeviceStolenFlag(boolean deviceStolenFlag) {
        this.deviceStolenFlag = deviceStolenFlag;
    }

    @Override
    public void setNavigateAwayReason(int reason, String fragmentName) {
        // Exceptions from the lookups, casts or a null fragmentName are caught and printed, so the
        // call never throws.
        try {
            // fragmentName names the caller's page, which is current, and sets the offsets used to
            // reach both the available and active pages.
            if (fragmentName.equalsIgnoreCase("available")) {
                UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
                if (availableFragment != null) {
                    availableFragment.setNavigateAwayReason(reason);
                }

                UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
                if (activeFragment != null) {
                    activeFragment.setNavigateAwayReason(reason);
                }
            } else if (fragmentName.equalsIgnoreCase("active")) {
                UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() + 1));
                if (availableFragment != null) {
                    availableFragment.setNavigateAwayReason(reason);
                }

                UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem()));
                if (activeFragment != null) {
                    activeFragment.setNavigateAwayReason(reason);
                }
            } else {
                // Any other name is treated as the history page: available one back, active two
                // back.
                UseTicketsAvailableFragment availableFragment = (UseTicketsAvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 1));
                if (availableFragment != null) {
                    availableFragment.setNavigateAwayReason(reason);
                }

                UseTicketsActiveFragment activeFragment = (UseTicketsActiveFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (viewPager.getCurrentItem() - 2));
                if (activeFragment != null) {
                    activeFragment.setNavigateAwayReason(reason);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Checks the single-fragment container; the local variable shadows the field of the same
        // name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof BackHandler) {
            // A handler returning true lets default back handling run; false pops the fragment
            // back stack instead.
            if (((BackHandler) fragment).onBackPressed()) {
                super.onBackPressed();

            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            super.onBackPressed();

        }
    }

    /**
     * This method is used to move to active Tabs If Active Passes Are Available
     * @param isEnabled whether active passes are available
     */
    public void moveToActiveTabsIfActivePassesAreAvailable(boolean isEnabled) {
        // Moves to the active page only if not already there; e.g. with isEnabled false from the
        // history page it jumps back to position 1.
        if (isEnabled && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if (!isEnabled) {
            viewPager.setCurrentItem(1);
        }
    }

}
