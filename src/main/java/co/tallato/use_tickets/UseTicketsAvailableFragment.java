/*
 * Shows the signed-in user's available passes and lets them pick one or several to activate.
 * Device-stored and cloud lists arrive separately from the presenter through
 * setDeviceAvailablePasses and setAvailablePasses. Each list is pushed into its own subject, and
 * the two subjects are joined in onCreate, so the adapter shows device passes followed by cloud
 * passes. Taps go through onClick, which either activates at once or builds a multi-selection for
 * the activate button; before activation, in-use enabler passes found on disk are added to the
 * batch. onResume uses the static navigate-away code and the time since onPause to choose between
 * a full reload, deep-link handling or nothing. Deep links credit a product before the list is
 * reloaded, and the remaining view methods switch between the loading, empty, offline, login and
 * error layouts.
 */
package co.tallato.use_tickets;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import co.tallato.CustomerMobileApp;
import co.tallato.MainActivity;
import co.tallato.analytics.AnalyticsPlatformAdapter;
import co.tallato.authentication.AuthenticationActivity;
import co.tallato.base.BaseMvpFragment;
import co.tallato.buy_tickets.BuyTicketsActivity;
import co.tallato.domain.model.credit_pass.CreditPassItemData;
import co.tallato.domain.model.credit_pass.CreditPassRequest;
import co.tallato.domain.model.fare_medium.FareMedium;
import co.tallato.elerts.ElertsUIComponent;
import co.tallato.helpers.ConfHelper;
import co.tallato.helpers.RxEventBus;
import co.tallato.sdk.TallatoSDK;
import co.tallato.sdk.Pass;
import co.tallato.ticket_storage.TicketStorageHelper;
import co.tallato.tutorial.TutorialManager;
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew;
import co.tallato.widgets.CircleBorderImageView;
import co.tallato.widgets.ProgressViewLayout;
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.octa.tallato.R;

import rx.Observable;
import rx.Observer;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * The Fragment responsible for displaying available passes to users
 */
public class UseTicketsAvailableFragment extends BaseMvpFragment<UseTickets.View, UseTickets.Presenter> implements UseTickets.View, UseTicketsAdapterNew.ClickListener {

    /**
     * Callback the host activity must implement; onAttach casts the activity to it and throws if
     * the cast fails. Each call passes one of the reason codes below and the screen name
     * "available".
     */
    public interface NavigateAwayReason {
        void setNavigateAwayReason(int reasonCode, String screenName);
    }

    /**
     * Reason codes stored in navigateAwayCode and read in onResume. They are not in numeric order:
     * deep linking is 5 and no network is 4.
     */
    private static final int NAVIGATE_AWAY_REASON_NONE = 0;
    private static final int NAVIGATE_AWAY_REASON_SIGN_IN = 1;
    private static final int NAVIGATE_AWAY_REASON_BUY_TICKETS = 2;
    private static final int NAVIGATE_AWAY_REASON_USER_SIGNED_IN = 3;
    private static final int NAVIGATE_AWAY_REASON_DEEP_LINKING = 5;
    private static final int NAVIGATE_AWAY_REASON_NO_NETWORK = 4;
    private static final int NAVIGATE_AWAY_REASON_NOT_EXPIRED = 6;
    /**
     * Set from the first pass of each cloud page and used to show or hide the load-more button.
     */
    private boolean hasNextPage;
    /**
     * Action row of the pass tapped most recently; onClick stores it before selectUnselectPass
     * uses it.
     */
    private LinearLayout passActionLayout;

    @Inject
    RxEventBus eventBus;

    @NonNull
    @Inject
    UseTickets.Presenter presenter;

    @Inject
    ConfHelper confHelper;

    @Inject
    TutorialManager tutorialManager;

    @Inject
    SharedPreferences sharedPreferences;

    @Inject
    AnalyticsPlatformAdapter analyticsPlatformAdapter;

    @BindView(R.id.use_tickets_image_view)
    CircleBorderImageView imageViewNoTickets;
    @BindView(R.id.use_tickets_logged_out_image)
    CircleBorderImageView imageViewLoggedOut;
    @BindView(R.id.ll_loading_use_tickets)
    LinearLayout loadingUseTickets;
    @BindView(R.id.iv_loading_tickets)
    ImageView imageViewLoadingTickets;
    @BindView(R.id.ll_network_connectivity_error_view)
    LinearLayout linearLayoutNetworkDown;
    @BindView(R.id.iv_network_error)
    CircleBorderImageView imageViewNetworkError;
    @BindView(R.id.imageViewNoFareMedium)
    CircleBorderImageView imageViewNoFareMedium;
    @BindViews({R.id.tv_network_error_1, R.id.tv_network_error_2, R.id.tv_loading_1, R.id.tv_no_tickets_2, R.id.tv_no_fare_medium_1})
    List<TextView> textViewNetworkError;
    @BindView(R.id.ll_no_tickets)
    LinearLayout linearLayoutNoTickets;
    @BindView(R.id.ll_no_virtual_fare_medium)
    LinearLayout linearLayoutNoVirtualFareMedium;
    @BindView(R.id.loginParentLinearLayout)
    LinearLayout linearLayoutLogin;
    @BindView(R.id.btn_use_tickets_sign_in)
    Button buttonSignIn;
    @BindView(R.id.btn_retry)
    Button buttonRetry;
    @BindView(R.id.btn_buy_tickets)
    Button buttonBuyTickets;
    @BindView(R.id.btn_buy_tickets_no_tickets)
    Button buttonBuyTicketsNoTickets;
    @BindView(R.id.btn_use_tickets_no_fare_medium)
    Button buttonNoFareMedium;
    @BindView(R.id.tv_no_tickets_1)
    TextView noTicketsText;
    @BindView(R.id.btn_got_it)
    Button buttonGotIt;
    @BindView(R.id.btn_show_me_later)
    Button buttonShowMeLater;
    @BindView(R.id.tv_ticket_storage)
    TextView textViewTicketStorage;
    @BindView(R.id.ll_no_tickets_text)
    LinearLayout linearLayoutNoTicketsText;
    @BindView(R.id.ll_ticket_storage)
    LinearLayout linearLayoutTicketStorage;
    @BindView(R.id.btn_refresh_tickets)
    TextView buttonRefreshTickets;
    @BindView(R.id.ll_no_network_texts)
    LinearLayout linearLayoutNoNetworkText;
    @BindView(R.id.available_ticktes_text)
    TextView availableTicketsText;
    @BindView(R.id.loginLinearLayout)
    LinearLayout linearLayoutNoLoggedInText;

    @BindView(R.id.activate_button)
    Button activateButton;
    @BindView(R.id.available_tickets_recycler_view)
    RecyclerView availableTicketsRecycler;
    @BindView(R.id.load_more_button)
    Button loadMoreButton;
    @BindView(R.id.pvl)
    ProgressViewLayout progressViewLayout;
    @BindView(R.id.swipeRefreshLayout)
    BmSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The fields below hold paging state, the current selection and the two list streams that feed
     * the adapter.
     */
    private RecyclerView.LayoutManager layoutManager;
    private MaterialDialog cloudErrorDialog;

    private UseTicketsAdapterNew passesAdapter;
    /**
     * One-based page index sent to the presenter; load-more increments it and onDestroy resets it
     * to 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private boolean loadFirstPage = true;
    private List<Pass> passes = new ArrayList<>();
    private final List<Pass> pendingPasses = new ArrayList<>();
    /**
     * Static, so the value is shared by every instance and survives this fragment being recreated;
     * -1 means no pending reason, and onResume resets it to -1 on most paths.
     */
    private static int navigateAwayCode = -1;
    private PassActivationReceiver passActivationReceiver;
    /**
     * Passes the user has picked for activation, in tap order. The enabler lookup can append disk
     * passes to it.
     */
    private List<Pass> selectedPasses = new ArrayList<>();

    private boolean isRefreshRequested;
    private boolean cloudLoaded;
    private UseTicketsUIComponent.NotificationsListener notificationsListener;
    NavigateAwayReason navigateAwayReasonListener;
    private BottomSheetDialog passOptionsSheet;
    private Pass moreDotsPass;
    private List<Pass> passesWithEnablers = new ArrayList<>();
    private List<Pass> passesWithoutEnablers = new ArrayList<>();
    /**
     * Cloud and device lists are emitted separately and joined by combineLatest in
     * getFinalAvailablePasses, so nothing renders until each subject has emitted at least once.
     */
    private PublishSubject<List<Pass>> cloudPassesSubject = PublishSubject.create();
    private PublishSubject<List<Pass>> devicePassesSubject = PublishSubject.create();
    private boolean loadingStarted = true;
    private Observable<List<Pass>> finalAvailableObservable;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Starts at Long.MAX_VALUE so the first onResume, before any pause, sees a negative elapsed
     * time and takes the short-pause branch.
     */
    private long pauseTimeMillis = Long.MAX_VALUE;
    private boolean shouldRefresh = true;
    private UseTicketsUIComponent uiComponent = new UseTicketsUIComponent();
    private ElertsUIComponent elertsComponent = new ElertsUIComponent();
    private BottomSheetDialog elertsBottomSheet;
    private MaterialDialog progressDialog;
    /**
     * Requires the host to be UseTicketsActivity; any other host fails this cast.
     */
    private void notifyRefreshToActiveFragment() {
        ((UseTicketsActivity) getActivity()).notifyRefreshToActiveFragment();
    }

    private Long lastClickTime = 0L;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private Pass lastClickedPass;
    /**
     * While true, showCloudPassesErrorDialog only dismisses the cloud error dialog and shows
     * nothing new; showElertsDialog sets it back to false.
     */
    private boolean holdCloudErrorDialog = false;
    /**
     * Set while a deep-link credit request is pending, so handleDeepLink does not send it twice.
     */
    private boolean deepLinkInProgress = false;
    /**
     * Raised only around the synthetic empty emission in showCloudPassesErrorDialog, so
     * setAvailablePasses skips logging a successful cloud load.
     */
    private boolean cloudLoadFailed = false;

    /**
     * Clears the selected flag on each pass in the selection list but leaves the list itself
     * intact; callers clear the list separately.
     */
    private void removePassSelection() {
        for (Pass pass : selectedPasses) {
            if(pass.getSelected()){
                pass.setSelected(!pass.getSelected());
            }
        }
    }

    /**
     * Installs an empty delegate and moves accessibility focus onto the button and off it again,
     * then installs a delegate with the real label. Example: three selected passes give the
     * activate text, a space, "3" and the plural ticket text; zero or one pass uses the singular
     * text.
     */
    private void announceNoOfTicketsSelectedAccessibility(){

        ViewCompat.setAccessibilityDelegate(activateButton, new EmptyStringDelegate());
        activateButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        activateButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);

        if (selectedPasses.size() > 1)
            ViewCompat.setAccessibilityDelegate(activateButton, new ActionButtonDelegate(this.getContext().getString(R.string.use_tickets_activate) + " " + selectedPasses.size() + this.getString(R.string.use_tickets_tickets)));
        else
            ViewCompat.setAccessibilityDelegate(activateButton, new ActionButtonDelegate(this.getContext().getString(R.string.use_tickets_activate) + " " + selectedPasses.size() + this.getString(R.string.use_tickets_ticket)));
    }

    /**
     * Returns a Fragment instance
     *
     * @return Fragment instance
     */
    public static UseTicketsAvailableFragment newInstance(boolean isFromIncomm) {
        // The isFromIncomm flag travels in the arguments bundle so it survives recreation;
        // onViewCreated reads it back and hands it to the presenter.
        UseTicketsAvailableFragment useTicketsAvailableFragment = new UseTicketsAvailableFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromIncomm", isFromIncomm);
        useTicketsAvailableFragment.setArguments(bundle);

        return useTicketsAvailableFragment;
    }

    /**
     * Method to inject injectableComponent
     */
    @Override
    protected void onInject() {
        // Fills the @Inject fields from the application component; the presenter returned by
        // createPresenter comes from here.
        CustomerMobileApp.Companion.getComponent().inject(this);
    }

    /**
     * Method to set fragment layout
     *
     * @return Layout resource id
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_available_tickets;
    }


    @Override
    protected void setBackgroundThemeColors() {
        // Tints the empty-state icons and backgrounds from the configured background theme colors.
        imageViewNoTickets.setImageTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));
        imageViewLoggedOut.setImageTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));
        imageViewLoadingTickets.setImageTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));
        imageViewNetworkError.setImageTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));
        imageViewNoFareMedium.setImageTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));
        progressViewLayout.setProgressColor(confHelper.getBackgroundThemeAccentColor(), confHelper.getBackgroundThemeBackgroundColor());
        loadingUseTickets.setBackgroundColor(confHelper.getBackgroundThemeBackgroundColor());
        linearLayoutNoTickets.setBackgroundColor(confHelper.getBackgroundThemeBackgroundColor());
        linearLayoutNoVirtualFareMedium.setBackgroundColor(confHelper.getBackgroundThemeBackgroundColor());
        linearLayoutNetworkDown.setBackgroundColor(confHelper.getBackgroundThemeBackgroundColor());
        for (TextView textViewNetworkError : textViewNetworkError) {
            textViewNetworkError.setTextColor(confHelper.getBackgroundThemePrimaryTextColor());
        }
        noTicketsText.setTextColor(confHelper.getBackgroundThemePrimaryTextColor());
        linearLayoutTicketStorage.setBackgroundColor(confHelper.getBackgroundThemeBackgroundColor());
    }

    @Override
    protected void setDataThemeColors() {

    }

    @Override
    protected void setAccentThemeColors() {
        // Filled buttons get the secondary text color on an accent tint; the refresh link and
        // "show me later" only take an accent text color.
        buttonBuyTickets.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonBuyTickets.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonBuyTicketsNoTickets.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonBuyTicketsNoTickets.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonNoFareMedium.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonNoFareMedium.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonRefreshTickets.setTextColor(confHelper.getCollectionThemeAccentColor());

        buttonSignIn.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonSignIn.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonRetry.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonRetry.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonGotIt.setTextColor(confHelper.getBackgroundThemeSecondaryTextColor());
        buttonGotIt.setBackgroundTintList(ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor()));

        buttonShowMeLater.setTextColor(confHelper.getBackgroundThemeAccentColor());

    }

    /**
     * A method for executing on create event
     *
     * @param savedInstanceState To save the instance of a fragment
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pre-sets the buy-tickets reason, so the first onResume handles deep links and loads
        // passes through that case of the switch.
        navigateAwayCode = NAVIGATE_AWAY_REASON_BUY_TICKETS;
        // Builds the combined device and cloud pipeline before any view exists; the view is
        // touched only when the presenter later emits lists.
        getFinalAvailablePasses();
    }

    /**
     * This method is called on view created. Add swipe to refresh listeners etc.
     *
     * @param view               The View returned by onCreateView
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The refresh listener and bottom sheets are set up before the presenter starts, because
        // presenter callbacks can trigger refreshListener or the sheets.
        setSwipeRefreshLayoutColorSchemes();
        initSwipeRefreshLayout();
        setupBottomSheet();

        // Asks for fine location; the result is only logged, and the subscription is disposed with
        // the view.
        RxPermissions permission = new RxPermissions(this.getActivity());

        subscriptions.add(permission
                .request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe((granted) -> Timber.tag("TAG").d("Permission " + granted.toString())));

        // initialize and downloadGTFS start presenter work; the adapter below is created
        // afterwards, so presenter callbacks have to wait for the subjects to emit before passes
        // reach it.
        presenter.initialize();
        presenter.downloadGTFS();
        observeEventBus();

        layoutManager = new LinearLayoutManager(getActivity());
        availableTicketsRecycler.setLayoutManager(layoutManager);
        passesAdapter = new UseTicketsAdapterNew(getActivity());
        passesAdapter.setClickListener(this);
        passesAdapter.setPassType(PassType.AVAILABLE);
        availableTicketsRecycler.setAdapter(passesAdapter);
        // The ticket-storage tutorial panel shows only while the tutorial manager reports it is
        // still required.
        linearLayoutTicketStorage.setVisibility(tutorialManager.isPassTutorialRequired() ? View.VISIBLE : View.GONE);

        // accessibility
        UseTicketsAccessibility.announceForAccessibility(linearLayoutNoTicketsText, getString(R.string.use_tickets_you_have_no_available_tickets) + ". " + getString(R.string.use_tickets_you_have_no_tickets_message));
        // Registers spoken text for the empty no-tickets, offline and signed-out layouts.
        UseTicketsAccessibility.announceForAccessibilityEmptyStates(getActivity(), linearLayoutNoNetworkText, linearLayoutNoLoggedInText);

        // A missing argument falls back to false.
        presenter.setIncommConfigForAvailable(getArguments().getBoolean("isFromIncomm",false));

    }

    /**
     * This method sets the View.OnClickListener for Buy tickets
     */
    @OnClick({R.id.btn_buy_tickets, R.id.btn_buy_tickets_no_tickets})
    public void onBuyTicketsClick() {
        // The "origin" extra tells the buy screen it was opened from here; the reason code is
        // recorded after the activity starts.
        Intent intent = new Intent(getActivity(), BuyTicketsActivity.class);
        intent.putExtra("origin", "use_tickets");
        getActivity().startActivity(intent);
        navigateAwayCode = NAVIGATE_AWAY_REASON_BUY_TICKETS;
    }

    /**
     * Handles a tap on a pass: toggles its selection and either activates it directly
     * or updates the activate button for multi pass activation.
     *
     * @param pass User chosen pass
     */
    @Override
    public void onClick(Pass pass, LinearLayout passActionLayout, View itemView, int noOfPasses) {
        // Kept so selectUnselectPass can show or hide the action row of the tapped item.
        this.passActionLayout = passActionLayout;
        Long timeMillis = Calendar.getInstance().getTimeInMillis();
        // Taps within 300 ms of the last accepted tap are ignored. Example: taps at 1000 ms and
        // 1200 ms give a gap of 200, so only the first counts.
        if (timeMillis - lastClickTime > 300) {
            lastClickTime = timeMillis;
            selectUnselectPass(pass);
            // showLoading makes the recycler unclickable, so a tap during loading still toggles
            // the highlight but does not activate.
            if (!pass.isUnavailable() && availableTicketsRecycler.isClickable()) {
                activateButton.clearAnimation();
                lastClickedPass = pass;
                // Multi-selection applies only when the organization has a multi-pass setting and
                // it is enabled for this pass's issuer user; otherwise the tapped pass is
                // activated alone.
                if (confHelper.getOrganization().getMultiPassesActivation() != null && confHelper.isMultiPassesActivationEnabled(pass.getIssuer().getUserUuid())) {
                    // A second tap on the same pass removes it, so the list tracks toggles.
                    if (!selectedPasses.contains(pass))
                        selectedPasses.add(pass);
                    else
                        selectedPasses.remove(pass);
                    // Button already visible means a multi-selection is open: an empty selection
                    // fades the button out, and any other size updates the count.
                    if (activateButton.getVisibility() == View.VISIBLE) {
                        if (selectedPasses.isEmpty()) {
                            // Nothing is selected any more, so the enabler split lists from an
                            // earlier pass are dropped.
                            passesWithEnablers.clear();
                            passesWithoutEnablers.clear();
                            Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The button is hidden only after the fade finishes, so the
                                    // fade stays visible.
                                    activateButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            activateButton.startAnimation(animation);
                        } else {
                            // Label is the activate text followed by the count in parentheses, for
                            // example " (2)" for two selected passes.
                            activateButton.setText(activateButton.getContext().getString(R.string.use_tickets_activate) + " (" + selectedPasses.size() + ")");
                            announceNoOfTicketsSelectedAccessibility();
                        }
                    } else {
                        // When the activate button is hidden and the list holds at most one pass,
                        // the tap activates straight away. With two or more passes in the list it
                        // starts a multi-selection and reveals the button.
                        if (noOfPasses > 1) {
                            activateButton.setText(activateButton.getContext().getString(R.string.use_tickets_activate) + " (" + selectedPasses.size() + ")");
                            activateButton.setVisibility(View.VISIBLE);

                            announceNoOfTicketsSelectedAccessibility();

                            // Load-more is hidden while the activate button occupies the bottom of
                            // the list.
                            loadMoreButton.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.bounce);
                            BounceInterpolator interpolator = new BounceInterpolator();
                            animation.setInterpolator(interpolator);
                            activateButton.startAnimation(animation);
                        } else {
                            removeSelectionAndActivateTickets();
                        }
                    }
                } else {
                    // Single-activation mode: the selection is reset to just this pass before
                    // activation.
                    selectedPasses.clear();
                    selectedPasses.add(pass);
                    removeSelectionAndActivateTickets();
                }
            }
        }
    }

    /**
     * Blocks on the calling thread while it reads disk passes with status "USING". Each one whose
     * product UUID matches, ignoring case, an entry in this pass's product enablers is appended to
     * selectedPasses, unless a pass with the same product UUID is already there. Errors are only
     * logged.
     */
    private void isThisPassEnableeActivated(Pass pass) {
        presenter.getDiskPassObservable().flatMapIterable(passes -> passes).filter(diskPass -> diskPass.getStatus().equalsIgnoreCase("USING")).toBlocking().subscribe(new Observer<Pass>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Timber.e(e.getMessage());
            }

            @Override
            public void onNext(Pass diskPass) {
                boolean enablerFound = false;
                for (String passId : pass.getProductEnablers()) {
                    if (passId.equalsIgnoreCase(diskPass.getProductUuid()))
                        enablerFound = true;
                }
                if (enablerFound) {
                    if (!isThisPassAlreadyPresent(diskPass))
                        selectedPasses.add(diskPass);
                }
            }
        });
    }

    /**
     * A null or empty enabler list both count as having no enabler.
     */
    private boolean isThisPassHasEnabler(Pass pass) {
        return (pass.getProductEnablers() != null && pass.getProductEnablers().size() > 0);
    }

    private void removeSelectionAndActivateTickets() {
        // A lone pass with enablers may pull in-use enabler passes into the selection, so the size
        // is checked again to choose the list call or the single-pass call.
        if (selectedPasses.size() == 1) {
            if (isThisPassHasEnabler(selectedPasses.get(0)))
                isThisPassEnableeActivated(selectedPasses.get(0));
            if (selectedPasses.size() > 1)
                presenter.activateTickets(selectedPasses);
            else
                presenter.activateTickets(selectedPasses.get(0));
        } else {

            // Two or more selected: split them by enabler, then add in-use enablers for the passes
            // that need them.
            segregateEnableeAndEnablerTickets();
            presenter.activateTickets(getFinalPassesListToBeActivated());
        }
        // Logging reads selectedPasses, so it has to run before the list is cleared below.
        logTicketActivation();
        removePassSelection();
        activateButton.setVisibility(View.GONE);
        selectedPasses.clear();
        // Reports reason NONE to the activity once activation has been requested.
        navigateAwayReasonListener.setNavigateAwayReason(NAVIGATE_AWAY_REASON_NONE, "available");
    }

    private void logTicketActivation() {
        // Counts selected passes and flags whether any needs an enabler or is locked to a device;
        // the flags go to the receiver that reports activation to analytics.
        final int numberOfPasses = selectedPasses.size();
        boolean lockedPassSelected = false, enableeSelected = false;
        for (Pass selectedPass : selectedPasses) {
            if (!selectedPass.getProductEnablers().isEmpty()) {
                enableeSelected = true;
            }
            if (!selectedPass.getLockedToDevice().isEmpty()) {
                lockedPassSelected = true;
            }
        }


        // Held in the field so onDestroy can unregister it from the local broadcast manager.
        passActivationReceiver = new PassActivationReceiver(analyticsPlatformAdapter, 1, numberOfPasses, lockedPassSelected, enableeSelected);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(passActivationReceiver, new IntentFilter(PassActivationReceiver.ACTION));
    }

    private void segregateEnableeAndEnablerTickets() {
        // Starts from empty lists so passes from an earlier batch are not counted twice.
        clearEnablerAndSelectedTicketsList();
        for (Pass pass : selectedPasses) {
            if (isThisPassHasEnabler(pass)) {
                passesWithEnablers.add(pass);
            } else {
                passesWithoutEnablers.add(pass);
            }
        }
    }

    /**
     * Adds in-use enablers for each pass that has them, then returns the selectedPasses field
     * itself, now extended in place.
     */
    private List<Pass> getFinalPassesListToBeActivated() {
        for (Pass pass : passesWithEnablers) {
            isThisPassEnableeActivated(pass);
        }

        return selectedPasses;
    }

    /**
     * Duplicates are detected by product UUID, ignoring case, not by object identity.
     */
    private boolean isThisPassAlreadyPresent(Pass pass) {
        for (Pass tempPass : selectedPasses) {
            if (tempPass.getProductUuid().equalsIgnoreCase(pass.getProductUuid()))
                return true;
        }

        return false;
    }

    private void selectUnselectPass(Pass pass) {
        // Unavailable passes ignore taps; otherwise the selected flag flips and the action row
        // follows it.
        if (!pass.isUnavailable()) {
            pass.setSelected(!pass.getSelected());
            if (pass.getSelected())
                passActionLayout.setVisibility(View.VISIBLE);
            else
                passActionLayout.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.activate_button)
    public void onActivateButtonClicked() {
        // With nothing selected the button just hides and clears any remaining highlights.
        if (selectedPasses.size() > 0)
            removeSelectionAndActivateTickets();
        else {
            removePassSelection();
            activateButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.load_more_button)
    public void onLoadMoreButtonClicked() {
        // Requests the next page of "usable" passes with page size 10; the first press asks for
        // page 2.
        currentPage++;
        presenter.loadContent(PassType.AVAILABLE, "usable", String.valueOf(pageSize), String.valueOf(currentPage));
    }

    /**
     * Reloads the passes after a connectivity error
     */

    @OnClick({R.id.btn_retry, R.id.btn_refresh_tickets})
    public void retry() {
        // Sets the reason the activity is told to code 5 before refreshing.
        navigateAwayReasonListener.setNavigateAwayReason(NAVIGATE_AWAY_REASON_DEEP_LINKING, "available");
        this.notifyRefreshToActiveFragment();
        refreshNetworkActivity();
    }

    @Override
    public void loadPassesOnExpiration() {
        // Drops the enabler split before reloading after a pass expires.
        clearEnablerAndSelectedTicketsList();
        // runOnUiThread moves the refresh onto the main thread, so callers on any thread can use
        // this.
        getActivity().runOnUiThread(this::refreshNetworkActivity);


    }

    /**
     * This method responds to sign in click
     */
    @OnClick(R.id.btn_use_tickets_sign_in)
    public void signClick() {
        // Native authentication replaces this screen with the sign-in activity. Otherwise the main
        // activity is started for result code 1 when online, or a snackbar appears when offline.
        if (confHelper.isAuthenticationNative()) {
            Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
            intent.putExtra("origin", "use_tickets");
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if (isOnline()) {
            getActivity().startActivityForResult(new Intent(getActivity(), MainActivity.class), 1);
        } else {
            Snackbar.make(buttonSignIn, R.string.network_connectivity_error, Snackbar.LENGTH_LONG).show();
        }
        // The sign-in reason is recorded on every branch, including the offline snackbar.
        navigateAwayCode = NAVIGATE_AWAY_REASON_SIGN_IN;
        navigateAwayReasonListener.setNavigateAwayReason(NAVIGATE_AWAY_REASON_SIGN_IN, "available");
    }

    public void hideResendReceiptDialog() {
        dismissDialog();
    }

    @OnClick(R.id.btn_got_it)
    public void onGotItButtonClick() {
        // Both tutorial buttons log their label, hide the panel, clear the cached passes and load
        // them again; they differ only in what they tell the tutorial manager.
        analyticsPlatformAdapter.tutorialButtonPressed("Got It");
        tutorialManager.setPassTutorialShown();
        linearLayoutTicketStorage.setVisibility(View.GONE);
        presenter.clearPassCache();
        fetchPasses();
        isRefreshRequested = false;
    }

    @OnClick(R.id.btn_show_me_later)
    public void onShowMeLaterButtonClick() {
        analyticsPlatformAdapter.tutorialButtonPressed("Show Me Later");
        tutorialManager.setAppLaunchedFalse();
        linearLayoutTicketStorage.setVisibility(View.GONE);
        presenter.clearPassCache();
        fetchPasses();
        isRefreshRequested = false;
    }

    /**
     * A method for executing pause event
     */
    @Override
    public void onPause() {
        super.onPause();
        // Read by onResume to measure how long the fragment was paused.
        pauseTimeMillis = System.currentTimeMillis();
    }

    /**
     * The method to be called on resume event
     */
    @Override
    public void onResume() {
        super.onResume();

        // The switch runs only for the "not expired" reason or a pause under 100 ms; any longer
        // pause takes the else branch and reloads everything. Example: a 5-second pause with code
        // 2 still reloads fully.
        if (navigateAwayCode == NAVIGATE_AWAY_REASON_NOT_EXPIRED || (System.currentTimeMillis() - pauseTimeMillis < 100)) {
            if (navigateAwayCode != -1) {
                switch (navigateAwayCode) {
                    // NONE falls out of the switch to the shared reset and notification load
                    // below.
                    case NAVIGATE_AWAY_REASON_NONE:
                        uiComponent.enableSwiperefresh(swipeRefreshLayout);
                        clearEnablerAndSelectedTicketsList();
                        handleDeepLink();
                        break;
                    case NAVIGATE_AWAY_REASON_BUY_TICKETS:
                        uiComponent.enableSwiperefresh(swipeRefreshLayout);
                        clearEnablerAndSelectedTicketsList();
                        handleDeepLink();
                        // Buy-tickets resets the code and loads notifications itself, then returns
                        // early.
                        navigateAwayCode = -1;
                        presenter.loadNotifications();
                        return;
                    case NAVIGATE_AWAY_REASON_SIGN_IN:
                    case NAVIGATE_AWAY_REASON_USER_SIGNED_IN:
                        // Sign-in reasons reload passes only if the user is now logged in.
                        if (TallatoSDK.isLoggedIn()) {
                            uiComponent.enableSwiperefresh(swipeRefreshLayout);
                            Timber.d("User signed in newly");
                            clearEnablerAndSelectedTicketsList();
                            fetchPasses();
                        }
                        break;
                    // Any other code, including 4, 5 and 6, only resets the code and loads
                    // notifications.
                    default:
                        navigateAwayCode = -1;
                        presenter.loadNotifications();
                        return;
                }
            } else {
                Timber.i("Resuming normally");
            }
        } else {
            uiComponent.enableSwiperefresh(swipeRefreshLayout);
            // Full reload path: clears the selection, hides the activate button and requests page
            // data again.
            uiComponent.clearPassesListAndHideButton(selectedPasses, activateButton);
            clearEnablerAndSelectedTicketsList();
            fetchPasses();
        }
        navigateAwayCode = -1;
        presenter.loadNotifications();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both callbacks come from the host activity; a host missing either one fails here.
            notificationsListener = (UseTicketsUIComponent.NotificationsListener) activity;
            navigateAwayReasonListener = (NavigateAwayReason) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implement NavigateAwayReason and NotificationListener");
        }
    }

    /**
     * The method to be called on destroy of this view
     */
    @Override
    public void onDestroy() {
        // Unregisters only the receiver currently held in the field.
        if (passActivationReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(passActivationReceiver);
        }
        super.onDestroy();
        // Resets paging so the next instance starts at page 1.
        currentPage = 1;
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes the view-bound streams but leaves the composite usable, so a
        // recreated view can add to it again.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    protected void onOffline() {
        // Records the offline reason; a logged-in user still gets a content request, and the
        // network error shows only when the list is empty.
        navigateAwayCode = NAVIGATE_AWAY_REASON_NO_NETWORK;
        loadingUseTickets.setVisibility(View.INVISIBLE);
        if (TallatoSDK.isLoggedIn()) {
            if (passesAdapter.isEmpty())
                showNetworkConnectionErrorView();
            // A pending deep link is abandoned offline so it can be retried later.
            if(((UseTicketsActivity)getActivity()).deepLinkUri!=null && deepLinkInProgress){
                deepLinkInProgress = false;
            }
            presenter.loadContent(PassType.AVAILABLE, "usable", String.valueOf(pageSize), String.valueOf(currentPage));
        } else {
            showLoginView();
        }
    }

    @Override
    protected void onOnline() {
        // Back online: clears the selection and cache, then either processes a pending deep link
        // or fetches passes.
        uiComponent.enableSwiperefresh(swipeRefreshLayout);
        clearSelection();
        presenter.clearPassCache();
        handleDeepLink();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMoreClick() {
    }

    @Override
    public void onLoadingStarted() {
        // Marks the cloud list as not loaded yet and switches to the loading layout.
        cloudLoaded = false;
        loadingStarted = true;
        showLoading();
    }

    @Override
    public void onPassVPTDownloaded(Pass pass) {
        // Replaces the matching pass in the adapter and redraws the whole list.
        passesAdapter.replace(pass);
        passesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAppUpdateDialog(String message) {

        // A null or empty server message falls back to the standard update text.
        if (message == null || TextUtils.isEmpty(message)) {
            message = getString(R.string.popup_update_required_message);
        }
        // The activity flag keeps this dialog to one at a time; it is cleared while showing and
        // re-armed by either button.
        if (((UseTicketsActivity) getActivity()).isShouldShowAppUpdateDialog()) {
            // The user is logged out before the dialog appears, whichever button is chosen.
            TallatoSDK.logout(getActivity());
            ((UseTicketsActivity) getActivity()).setShouldShowAppUpdateDialog(false);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.popup_update_required_title);
            builder.setMessage(message);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.update, (dialog, which) -> {
                ((UseTicketsActivity) getActivity()).setShouldShowAppUpdateDialog(true);
                showLoginView();
                // The update button opens the store's market details URI for this app's package.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                getContext().startActivity(intent);
            });
            builder.setNegativeButton(R.string.exit, (dialog, which) -> {
                ((UseTicketsActivity) getActivity()).setShouldShowAppUpdateDialog(true);
                dialog.cancel();
                showLoginView();
            });

            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void showDeviceLostOrStolenError() {
        // Shows the dialog only when the activity has raised its stolen-device flag.
        if (((UseTicketsActivity) getActivity()).getDeviceStolenFlag()) {
            showDeviceLostOrStolenErrorDialog();
        }
    }

    @Override
    public void showDeviceLostOrStolenErrorDialog() {
        // The callback returns Kotlin Unit, which is why onDeviceLostOrStolenClick returns
        // Unit.INSTANCE.
        uiComponent.showDeviceLostOrStolenErrorDialog(getActivity(),this::onDeviceLostOrStolenClick);
    }

    @Override
    public void showDeviceTimeErrorDialog() {
        // Cannot be dismissed without OK, which leads to the login view.
        new MaterialDialog.Builder(getContext())
                .title(R.string.popup_error)
                .content(R.string.device_time_error_message)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    showLoginView();
                }).show();
    }

    /**
     * Submits a request to fetch the list of available passes.
     */
    private void fetchPasses() {
        // Requests the current page of usable passes for a logged-in user; otherwise shows the
        // login flow.
        if (TallatoSDK.isLoggedIn()) {
            presenter.loadContent(PassType.AVAILABLE, "usable", String.valueOf(pageSize), String.valueOf(currentPage));
        } else {
            showLoginView();
        }
    }

    @Override
    public void setAvailablePasses(List<Pass> passes) {

        // Paging is read from the first pass. Example: an empty list or a first pass without the
        // flag gives false, so load-more is hidden.
        if (passes.size() > 0 && passes.get(0).isNextPageAvailable()) {
            hasNextPage = passes.get(0).isNextPageAvailable();
        } else {
            hasNextPage = false;
        }
        loadMoreButton.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
        // Skipped during the synthetic empty emission from showCloudPassesErrorDialog.
        if (!cloudLoadFailed)
            analyticsPlatformAdapter.cloudPassesLoaded("available", passes.size(), isRefreshRequested ? 1 : 0, "success", "");
        setSwipeRefreshingFalse();
        ((UseTicketsActivity) getActivity()).CloudPassesLoaded();
        clearSelection();
        isRefreshRequested = false;
        // Emitting here updates the combined stream, which renders together with the latest device
        // list.
        cloudPassesSubject.onNext(passes);

    }

    @Override
    public void setDeviceAvailablePasses(List<Pass> passes) {
        // Device results are logged as a success on every call.
        analyticsPlatformAdapter.devicePassesLoaded("available", passes.size(), isRefreshRequested ? 1 : 0, "success", "");
        devicePassesSubject.onNext(passes);
        // During a pull-to-refresh an empty cloud list is emitted, so device passes render at once
        // instead of waiting for the cloud response.
        if(swipeRefreshLayout.isRefreshing())
            cloudPassesSubject.onNext(new ArrayList<>());
    }

    void showLoginView() {
        // Online or with native login this goes through signClick; only offline non-native
        // sessions show the in-place signed-out layout.
        if (isOnline() || confHelper.isNativeLogin()) {
            signClick();
        } else {
            swipeRefreshLayout.setEnabled(false);
            linearLayoutLogin.setVisibility(View.VISIBLE);
            linearLayoutNoTickets.setVisibility(View.INVISIBLE);
            linearLayoutNoVirtualFareMedium.setVisibility(View.INVISIBLE);
            linearLayoutNetworkDown.setVisibility(View.INVISIBLE);
            loadingUseTickets.setVisibility(View.INVISIBLE);
            linearLayoutNoLoggedInText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            linearLayoutNoLoggedInText.announceForAccessibility(getString(R.string.you_are_signed_out));
        }
    }

    /**
     * Un-implemented methods for updating the list of available tickets and activation list
     *
     * @param passes Available passes list
     */
    @Override
    public void localPassesLoaded(int size, List<Pass> passes) {
    }

    /**
     * The method to be called for setting the unlimited tickets
     *
     * @param unlimitedPasses Unlimited Pass Set
     */
    @Override
    public void setUnlimitedPasses(Set<Pass> unlimitedPasses) {
        ((UseTicketsActivity) getActivity()).setUnlimitedPasses(unlimitedPasses);

    }

    @Override
    public void cloudPassesLoaded() {
        // When offline the refresh request flag is cleared here, because no further load will
        // follow.
        cloudLoaded = true;
        if (!isOnline()) {
            isRefreshRequested = false;
        }
    }

    public void hideTransferPassDialog() {
        // Besides closing the progress dialog, marks reason 5 and reloads passes after a transfer.
        dismissDialog();
        navigateAwayReasonListener.setNavigateAwayReason(NAVIGATE_AWAY_REASON_DEEP_LINKING, "available");
        fetchPasses();
    }

    @Override
    public void hideRefreshIndicatorIfCloudLoaded() {
    }


    @Override
    public void closeSession() {

    }

    public void showTransferPassDialog() {
        // Closes any previous progress dialog first, so the field holds only the one on screen.
        dismissDialog();
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.ticket_storage_popup_transferring_passes)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void showResendReceiptDialog() {
        dismissDialog();
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.use_tickets_resending_receipt_text)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void dismissDialog() {
        // Safe to call before any progress dialog exists.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    public void showResendReceiptResultDialog() {
        // Informational only; OK just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.popup_success)
                .content(getString(R.string.use_tickets_receipt_sent))
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void showSessionExpiredErrorDialog(String errorMessage) {
        // OK leads to the login view, and the dialog cannot be cancelled otherwise.
        new MaterialDialog.Builder(getContext())
                .title(R.string.popup_error)
                .content(errorMessage)
                .cancelable(false)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    showLoginView();
                })
                .show();
    }

    @Override
    public void enforceSecurityQuestions() {

    }


    @Override
    public void showNoVirtualFareMediumView() {
        // Shows the no-fare-medium layout and hides the other state layouts.
        linearLayoutNoVirtualFareMedium.setVisibility(View.VISIBLE);
        linearLayoutNoTickets.setVisibility(View.INVISIBLE);
        linearLayoutNetworkDown.setVisibility(View.INVISIBLE);
        loadingUseTickets.setVisibility(View.INVISIBLE);
        linearLayoutLogin.setVisibility(View.INVISIBLE);
        linearLayoutNoTicketsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }



    @Override
    public UseTickets.Presenter createPresenter() {
        // Returns the injected presenter, so onInject must have run first.
        return presenter;
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void setActivePasses(List<Pass> activePasses) {
        ((UseTicketsActivity) getActivity()).setActivePasses(activePasses);

    }

    public void setNavigateAwayReason(int deepLinkingReasonCode) {
        // Writes the shared static code that the next onResume reads.
        navigateAwayCode = deepLinkingReasonCode;
    }

    @Override
    public void showLoading() {
        // Blocks activation taps until hideLoading makes the recycler clickable again.
        availableTicketsRecycler.setClickable(false);
        loadingUseTickets.setVisibility(View.VISIBLE);
        linearLayoutNetworkDown.setVisibility(View.INVISIBLE);
        linearLayoutNoTickets.setVisibility(View.INVISIBLE);
        linearLayoutNoVirtualFareMedium.setVisibility(View.INVISIBLE);
        linearLayoutLogin.setVisibility(View.INVISIBLE);
        // Swipe-to-refresh is enabled only when online.
        if (isOnline()) {
            uiComponent.enableSwiperefresh(swipeRefreshLayout);
        }
        // accessibility
        loadingUseTickets.announceForAccessibility(getString(R.string.loading));
    }

    @Override
    public void hideLoading() {
        availableTicketsRecycler.setClickable(true);
        availableTicketsText.setVisibility(View.VISIBLE);
        linearLayoutLogin.setVisibility(View.INVISIBLE);
        loadingUseTickets.setVisibility(View.INVISIBLE);
        // Empty list: online shows the no-tickets view unless a refresh is still running, offline
        // shows the network error. A non-empty list hides both empty layouts.
        if (passesAdapter.isEmpty()) {
            if (isOnline()) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    showNoTicketsView();
                }
            } else {
                showNetworkConnectionErrorView();
            }
        } else {
            linearLayoutNoTickets.setVisibility(View.GONE);
            linearLayoutNetworkDown.setVisibility(View.GONE);
        }
    }

    public void showNetworkConnectionErrorView()
    {
        linearLayoutNetworkDown.setVisibility(View.VISIBLE);
        linearLayoutNoTickets.setVisibility(View.INVISIBLE);
        linearLayoutNoVirtualFareMedium.setVisibility(View.INVISIBLE);
        loadingUseTickets.setVisibility(View.INVISIBLE);
        linearLayoutLogin.setVisibility(View.INVISIBLE);
        linearLayoutNoNetworkText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        linearLayoutNoNetworkText.announceForAccessibility(getString(R.string.network_connectivity_error));
    }
    public void showNoTicketsView()
    {
        // Hides the "available tickets" header while the empty message is shown.
        availableTicketsText.setVisibility(View.INVISIBLE);
        linearLayoutNoTickets.setVisibility(View.VISIBLE);
        noTicketsText.setText(getString(R.string.use_tickets_you_have_no_available_tickets));
        linearLayoutNoVirtualFareMedium.setVisibility(View.INVISIBLE);
        linearLayoutNetworkDown.setVisibility(View.INVISIBLE);
        loadingUseTickets.setVisibility(View.INVISIBLE);
        linearLayoutLogin.setVisibility(View.INVISIBLE);
        linearLayoutNoTicketsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void setupBottomSheet() {
        passOptionsSheet = new BottomSheetDialog(getActivity());
        // The options sheet is built once per view, and the transfer option follows configuration.
        // The elerts sheet is created only when that SDK is enabled.
        uiComponent.setupBottomSheet(passOptionsSheet, getActivity(), this, "available", confHelper.isEnableTransferPassInUseTicket());
        if (confHelper.isElertSdkEnabled()) {
            elertsBottomSheet = new BottomSheetDialog(getActivity());
            elertsComponent.setupElertsBottomSheet(elertsBottomSheet, getActivity(), this);
        }
    }

    /**
     * Subscribes to the reload events posted on the event bus
     *
     */
    private void observeEventBus() {
        // Force reload fetches straight away, queued reload does nothing, and clear-cache reload
        // removes the pass and starts a fresh load; only the last one handles stream errors.
        subscriptions.add(eventBus.observeEvents(UseTicketsEvents.ForceReload.class)
                .subscribe((reload) -> fetchPasses()));
        subscriptions.add(eventBus.observeEvents(UseTicketsEvents.QueueReload.class)
                .subscribe(reload -> queueReload()));
        subscriptions.add(eventBus.observeEvents(UseTicketsEvents.ClearCacheReload.class)
                .subscribe(reload -> clearCacheAndReload(), Throwable::printStackTrace));

    }

    public void queueReload() {

    }

    private void clearCacheAndReload() {
        showLoading();
        // The pass assigned in onMoreDotsClick is removed; a non-empty locked-to-device value
        // marks it as locked.
        boolean lockedPass = !TextUtils.isEmpty(uiComponent.getPassToRepurchase().getLockedToDevice());
        presenter.removePass(uiComponent.getPassToRepurchase().getUuid(), lockedPass);
        removePassSelection();
        clearEnablerAndSelectedTicketsList();

        presenter.clearPassCache();
        if (activateButton.getVisibility() == View.VISIBLE) {
            activateButton.setVisibility(View.GONE);
            selectedPasses.clear();
        }

        fetchPasses();
        // Marks this load as user-requested for the analytics calls made when results arrive.
        isRefreshRequested = true;
    }

    private void clearSelection() {
        activateButton.setVisibility(View.GONE);
        // Unlike removePassSelection, this clears the flags and then empties the list.
        if(selectedPasses!=null){
            for (Pass pass : selectedPasses) {
                pass.setSelected(false);
            }
        }

        if (selectedPasses != null) {
            selectedPasses.clear();
        }
    }

    /**
     * This method will be called when more button is click and it does the following
     * 1. Detects whether the more button is clicked for a cloud or a device pass.
     * 2. Sets the labels for repurchase, send ticket and resend receipt
     *
     * @param pass The pass whose more button was clicked
     */
    @Override
    public void onMoreDotsClick(Pass pass) {
        // Unavailable passes get no options sheet.
        if (!pass.isUnavailable()) {
            moreDotsPass = pass;


            // Each option label is shown or hidden from the pass's own flags before the sheet
            // opens.
            if (pass.isProductRepurchaseEnabled()) {
                uiComponent.showRepurchaseLabel();
            } else {
                uiComponent.hideRepurchaseLabel();
            }
            if (pass.isSendTicketToUserEnabled()) {
                uiComponent.showSendTicketLabel();
            } else {
                uiComponent.hideSendTicketLabel();
            }

            // Type 0 marks a pass not locked to this device, offered "move to device"; type 1
            // marks a locked one, offered "move to cloud".
            if (TextUtils.isEmpty(moreDotsPass.getLockedToDevice())) {
                uiComponent.setMoveToCloudText(getActivity().getString(R.string.use_tickets_move_to_device));
                uiComponent.setPassType(0);
            } else {
                uiComponent.setMoveToCloudText(getActivity().getString(R.string.use_tickets_move_to_cloud));
                uiComponent.setPassType(1);
            }
            // Remembered so the sheet actions and clearCacheAndReload act on this pass.
            uiComponent.assignPassToRepurchase(pass);


            // Resend receipt needs an order item with a non-empty order UUID.
            if (pass.getOrderItem() != null && !TextUtils.isEmpty(pass.getOrderItem().getOrderUuid())) {
                uiComponent.showResendReceipt();
            } else {
                uiComponent.hideResendReceipt();
            }
            passOptionsSheet.show();
        }
    }

    private void getFinalAvailablePasses() {

        // combineLatest waits until both subjects have emitted and then re-renders on every
        // emission from either, using the latest value from the other.
        finalAvailableObservable = Observable.combineLatest(devicePassesSubject, cloudPassesSubject,
                (deviceList, cloudList) -> populateFinalAvailable(deviceList, cloudList));

        finalAvailableObservable.subscribe(new Observer<List<Pass>>() {
            @Override
            public void onCompleted() {

            }

            // Errors are ignored here.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Pass> passes) {
                // Each merged list replaces the adapter contents and then updates the empty or
                // error layout.
                populatePassesInAdapter(passes);
                hideLoading();
            }
        });
    }

    private void populatePassesInAdapter(List<Pass> passes) {
        this.passes = passes;
        passesAdapter.setPasses(passes);
        passesAdapter.notifyDataSetChanged();
    }

    /**
     * Device passes first, then cloud, with no de-duplication. Example: device [A] and cloud [B,
     * C] give [A, B, C].
     */
    private List<Pass> populateFinalAvailable(List<Pass> deviceList, List<Pass> cloudList) {
        List<Pass> finalPassList = new ArrayList<>();
        finalPassList.addAll(deviceList);
        finalPassList.addAll(cloudList);

        return finalPassList;
    }

    private void handleDeepLink() {
        // Without a deep-link URI this just fetches passes; with one already in progress it does
        // nothing.
        if(((UseTicketsActivity)getActivity()).deepLinkUri!=null ){
            if(!deepLinkInProgress) {
                if (TallatoSDK.isLoggedIn()) {
                    Uri deepLinkUri = ((UseTicketsActivity) getActivity()).deepLinkUri;
                    List<CreditPassItemData> deepLinkProductUuids = new ArrayList<>();
                    try {

                        TicketStorageHelper ticketStorageHelper = new TicketStorageHelper(sharedPreferences, confHelper);
                        // Quantity defaults to 1 when absent. Example: "quantity=3" credits 3,
                        // while a non-numeric value throws, and the catch falls back to a normal
                        // fetch.
                        deepLinkProductUuids.add(new CreditPassItemData(deepLinkUri.getQueryParameter("product_id"),
                                deepLinkUri.getQueryParameter("quantity") != null ? Integer.parseInt(deepLinkUri.getQueryParameter("quantity")) : 1));
                        // Save-to-device comes from the stored ticket-storage preference.
                        CreditPassRequest creditPassRequest = new CreditPassRequest(deepLinkProductUuids, ticketStorageHelper.isSaveToDevice(), true);
                        // Refresh stays disabled until the credit result dialog is dismissed.
                        uiComponent.disableSwipeRefresh(swipeRefreshLayout);
                        deepLinkInProgress = true;
                        presenter.creditPass(creditPassRequest, deepLinkUri.getQueryParameter("oauth_token"));
                    } catch (Exception e) {
                        fetchPasses();
                    }
                } else {
                    showLoginView();
                }
            }
        }
        else{
            fetchPasses();
        }
    }

    /**
     * This method is called with the result of crediting a pass
     *
     * @param isSuccess true for success
     * @param message   error message
     */
    @Override
    public void showCreditPassDialog(boolean isSuccess, String message) {
        // The URI is cleared so the same link is not credited again on the next resume.
        if(getActivity()!=null) {
            ((UseTicketsActivity) getActivity()).deepLinkUri = null;
        }
        // After a failure the in-progress flag is reset here; after a success it stays set until
        // the refresh listener or onOffline clears it.
        if(!isSuccess){
            deepLinkInProgress = false;
        }
        new MaterialDialog.Builder(getContext())
                .title(isSuccess ? R.string.popup_success : R.string.popup_error)
                .content(isSuccess ? getString(R.string.popup_credit_pass_success) : message)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    uiComponent.enableSwiperefresh(swipeRefreshLayout);
                    dialog.dismiss();
                    fetchPasses();
                }).show();
    }

    private void initSwipeRefreshLayout() {
        // Pull-to-refresh: reports code 5, drops the selection, cache and enabler lists, then
        // fetches and marks the load as user-requested.
        refreshListener = () -> {
            navigateAwayReasonListener.setNavigateAwayReason(NAVIGATE_AWAY_REASON_DEEP_LINKING, "available");
            this.notifyRefreshToActiveFragment();
            removePassSelection();
            showLoading();
            clearEnablerAndSelectedTicketsList();
            presenter.clearPassCache();
            if (activateButton.getVisibility() == View.VISIBLE) {
                activateButton.setVisibility(View.GONE);
                selectedPasses.clear();
            }
            fetchPasses();
            isRefreshRequested = true;
            // A refresh started by setSwipeRefreshingState during a deep link stops the spinner
            // and ends the deep-link state.
            if(deepLinkInProgress){
                swipeRefreshLayout.setRefreshing(false);
                deepLinkInProgress = false;
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    void clearEnablerAndSelectedTicketsList() {
        // Clears only the enabler split, not selectedPasses.
        passesWithEnablers.clear();
        passesWithoutEnablers.clear();
    }

    public void showElertsBottomSheet() {
        // Requires elertsBottomSheet, which setupBottomSheet creates only when the elerts SDK is
        // enabled.
        if (getActivity() != null)
            elertsBottomSheet.show();
    }

    public void showElertsDialog(boolean success, String message, int errorCode) {
        new MaterialDialog.Builder(getActivity())
                .title(success ? R.string.report_success_pop_up_title : R.string.report_failure_pop_up_title)
                .content(success ? getString(R.string.elert_report_success) : errorCode == 0 ? getString(R.string.report_connection_error_message) : message)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    // Lifts the hold, and offline shows the cloud error dialog that may have been
                    // held back.
                    holdCloudErrorDialog = false;
                    if(!isOnline()) {
                        showCloudPassesErrorDialog();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 120 with RESULT_OK and data; a null error string counts as
        // success.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK && data != null) {
            String error = data.getExtras().getString("elert_error_message", null);
            showElertsDialog(error == null, error, data.getExtras().getInt("elert_error_code"));
        }
    }

    public void putHoldonCloudErrorDialog() {
        // Dismisses an open cloud error dialog and keeps new ones from appearing until
        // showElertsDialog lifts the hold.
        holdCloudErrorDialog = true;
        if (cloudErrorDialog != null && cloudErrorDialog.isShowing())
            cloudErrorDialog.dismiss();
    }

    @Override
    public void showCloudPassesErrorDialog() {
        if(holdCloudErrorDialog){
            if (cloudErrorDialog != null && cloudErrorDialog.isShowing())
                cloudErrorDialog.dismiss();
            return;
        }
        // Emits an empty cloud list so device passes still render, with the flag set so this is
        // not logged as a success.
        cloudLoadFailed = true;
        setAvailablePasses(new ArrayList<>());
        cloudLoadFailed = false;
        if (passesAdapter.isEmpty())
            showNetworkConnectionErrorView();
        // Only one cloud error dialog is shown at a time.
        if(cloudErrorDialog != null && cloudErrorDialog.isShowing())
            return;
        cloudErrorDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.use_tickets_popup_could_not_load_cloud)
                .content(R.string.use_tickets_popup_could_not_load_cloud_body)
                .positiveText(R.string.popup_retry)
                .negativeText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    // Retry re-enables refresh and fetches again; OK only closes the dialog.
                    uiComponent.enableSwiperefresh(swipeRefreshLayout);
                    fetchPasses();
                })
                .show();
    }

    private void setSwipeRefreshLayoutColorSchemes() {
        swipeRefreshLayout.setColorSchemeColors(confHelper.getAccentThemeBacgroundColor(),
                confHelper.getHeaderThemeAccentColor(),
                confHelper.getBackgroundThemeBackgroundColor(),
                confHelper.getDataThemeAccentColor());
    }

    @Override
    public void setSwipeRefreshingState() {
        if(deepLinkInProgress){
            // setRefreshing does not call the refresh listener, so it is called by hand, posted to
            // the view's queue to run after pending layout.
            swipeRefreshLayout.post(()-> {
                swipeRefreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            });
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void defaultError(String errorMessage) {
        // Logs a failed cloud load with zero passes before showing the error.
        analyticsPlatformAdapter.cloudPassesLoaded("available", 0, isRefreshRequested ? 1 : 0, "failure", errorMessage);
        showDefaultErrorDialog(errorMessage);
    }

    @Override
    public Pass getPassFromAdapterWithUuid(String uuid) {
        // Looks the pass up by UUID in the adapter's current list.
        return passesAdapter.getPassWithUUID(uuid);
    }

    @Override
    public void setFareMediums(List<FareMedium> fareMediums) {

    }

    public Unit onDeviceLostOrStolenClick() {
        showLoginView();
        return Unit.INSTANCE;
    }

    @Override
    public void updateFareMedium(FareMedium fareMedium) {

    }

    @Override
    public void setSwipeRefreshingFalse() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setUnreadNotificationsCount(int count) {
        // Passes the count to the host activity's notifications listener taken in onAttach.
        notificationsListener.onUnreadNotificationsCountChanged(count);
    }

    @Override
    public void setRecentActivePasses(List<Pass> activePasses) {

    }

}
