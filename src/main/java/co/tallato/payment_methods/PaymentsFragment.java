/*
 * Shows the user's payment methods and lets them add, delete, pick or set a default method, and
 * load money into a wallet, acting as the view for the payments presenter. onViewCreated reads the
 * launching intent's extras into mode flags and builds the adapter. onOnline, requestRestart or a
 * pull-to-refresh then ask the presenter for data, and it answers through setCards,
 * setAcceptedPaymentMethods and setGooglePayReady. The shared requestType decides whether a
 * failure is reported as a failed load or a failed removal. Deletions and selections go back to
 * the hosting activity with result code 103, and results from the add and load-money screens
 * trigger a reload.
 */
package co.tallato.payment_methods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import co.tallato.CustomerMobileApp;
import co.tallato.addPaymentMethods.AddPaymentMethodsActivity;
import co.tallato.add_payment_card.AddPaymentCardActivity;
import co.tallato.analytics.AnalyticsPlatformAdapter;
import co.tallato.base.BaseMvpFragment;
import co.tallato.sdk.Helpers.PaymentMethod;
import co.tallato.sdk.model.common.Data;
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod;
import co.tallato.sdk.model.payment_methods.Card;
import co.tallato.sdk.model.payment_methods.OtherPaymentsHeader;
import co.tallato.sdk.model.payment_methods.Wallet;
import co.tallato.widgets.LinearRecyclerView;
import co.tallato.widgets.emptystateview.EmptyStateLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.octa.tallato.R;

public class PaymentsFragment extends BaseMvpFragment<Payments.View, Payments.Presenter>
        implements Payments.View, PaymentsAdapter.Callback {
    @BindView(R.id.recyclerViewPayments)
    LinearRecyclerView recyclerView;
    @BindView(R.id.addPaymentMethodButton)
    Button addPaymentMethodButton;
    @BindView(R.id.emptyStateLayout)
    EmptyStateLayout emptyStateLayout;
    @BindView(R.id.tv_info_text)
    TextView textViewInfo;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.relative_layout_default_payment)
    RelativeLayout linearLayoutDefaultPayment;
    @BindView(R.id.tv_no_default_payment_method)
    TextView textViewNoDefaultPayment;
    @BindView(R.id.tv_default_payment_header)
    TextView textViewDefaultPaymentHeader;
    @BindView(R.id.changeDefaultPaymentButton)
    Button buttonChangeDefaultPayment;
    @Inject
    Payments.Presenter presenter;
    @Inject
    AnalyticsPlatformAdapter analyticsPlatformAdapter;
    /**
     * Replaced by a new adapter whenever the screen switches between normal and select-default
     * mode, because that mode is passed to the adapter's constructor.
     */
    private PaymentsAdapter adapter;
    private String organizationUuid;
    /**
     * Rebuilt and sorted on each successful setCards; the same list is handed to the presenter
     * when a default method is chosen.
     */
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Starts empty and is replaced by the intent's "selected_card" list when present, so the
     * adapter can mark those entries as already chosen.
     */
    private ArrayList<PaymentMethod> selectedCards = new ArrayList<>();
    private boolean shoppingCart;
    /**
     * Grows with every confirmed deletion and is sent in full with each result, so the caller gets
     * every method removed while this screen was open, not only the last one.
     */
    private ArrayList<PaymentMethod> deletedPayments = new ArrayList<>();
    /**
     * 1 means the last request was a load and 2 a deletion; logFailureAnalytics uses it to pick
     * which analytics event a failure goes to.
     */
    private int requestType = 1;
    private boolean splitPayment;
    /**
     * Null until the presenter calls setAcceptedPaymentMethods. addCard removes entries from this
     * list in place, so a removed type stays removed for later clicks.
     */
    private ArrayList<String> acceptedPayments;
    /**
     * Only ever set to true, by setAcceptedPaymentMethods; it sends addCard to the multi-method
     * screen instead of the card form.
     */
    private boolean paypalAccepted;
    private boolean reloadingWallet;
    /**
     * Set only by a pull-to-refresh and reported as 1 in the load analytics. Both paths of
     * setCards clear it.
     */
    private boolean swipeRequested = false;
    private boolean autoLoad;
    /**
     * Either "card" or "paypal", set when a deletion is confirmed and reported if that deletion
     * fails.
     */
    private String removedPaymentType = null;
    /**
     * Passed to the sort comparator in setCards, so it affects ordering only once the presenter
     * has reported readiness before the list arrives.
     */
    private boolean googlePayReady;
    private boolean hideAddPayment;
    private boolean hideDeletePayment;
    private boolean selectDefaultMode = false;

    public PaymentsFragment() {
    }

    /**
     * Opens the card form directly with request code 102, forwarding the accepted types and the
     * shopping-cart flag taken from this activity's own intent.
     */
    private void addCardRequest() {
        Intent intent = new Intent(getActivity(), AddPaymentCardActivity.class);
        intent.putStringArrayListExtra("accepted_payments", acceptedPayments);
        intent.putExtra("shopping_cart_intent", getActivity().getIntent().getBooleanExtra("shopping_cart_intent", false));
        startActivityForResult(intent, 102);
    }
    /**
     * Installed on every onResume. The refresh resets requestType to 1 so that a failure after a
     * pull is logged as a failed load even if a deletion came just before.
     */
    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            requestType = 1;
            swipeRequested = true;
            presenter.loadPayments(organizationUuid, autoLoad, reloadingWallet);
        });
    }

    /**
     * For a load (requestType 1) it logs paymentMethodsLoaded with a count of 0 and 1 if a pull
     * triggered it; otherwise it logs paymentMethodRemoved with the type of the last confirmed
     * deletion.
     */
    private void logFailureAnalytics(String errorMessage) {
        if (requestType == 1) {
            analyticsPlatformAdapter.paymentMethodsLoaded(0,
                    (swipeRequested ? 1 : 0),
                    "failure",
                    errorMessage);
        } else {
            analyticsPlatformAdapter.paymentMethodRemoved(removedPaymentType,
                    "failure",
                    errorMessage);
        }
    }
    /**
     * Shown only after an add or load-money screen returns result code 700 and the config enables
     * the credit card alert.
     */
    private void showAddCardSuccessDialog(){
        new MaterialDialog.Builder(getContext())
                .title(R.string.payment_popup_new_card_added_title)
                .content(R.string.payment_popup_new_card_added_message)
                .positiveText(R.string.ticket_storage_popup_confirm)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    private void showLoading(){
        emptyStateLayout.showLoading(R.drawable.ic_payment_card_filled, R.string.payment_loading_payment_methods);
    }

    private void showLoadingMoneyNotAllowedDialog(){
        new MaterialDialog.Builder(getContext())
                .title(R.string.payment_load_money_not_allowed_dialog_title)
                .content(R.string.payment_load_money_not_allowed_dialog_body)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Picks the screen to open from three flags. With PayPal accepted and no auto-load, for
     * example with reloadingWallet set and ["card","paypal","walletpay"] accepted, "walletpay" is
     * dropped and ["card","paypal"] goes to the multi-method screen with code 108. In auto-load
     * mode, the multi-method screen opens only if "paypal" is accepted, and then without
     * "walletpay" and "googlepay"; otherwise the card form opens.
     */
    @OnClick(R.id.addPaymentMethodButton)
    public void addCard() {
        analyticsPlatformAdapter.addPaymentSelected("payment");

        if (paypalAccepted && !autoLoad) {
            Intent intent = new Intent(getActivity(), AddPaymentMethodsActivity.class);
            if (reloadingWallet)
                acceptedPayments.remove("walletpay");
            if (splitPayment) {
                acceptedPayments.remove("paypal");
            }
            intent.putStringArrayListExtra("accepted_payments", acceptedPayments);
            startActivityForResult(intent, 108);
        } else if (autoLoad) {
            if (acceptedPayments.contains("paypal")) {
                Intent intent = new Intent(getActivity(), AddPaymentMethodsActivity.class);
                acceptedPayments.remove("walletpay");
                acceptedPayments.remove("googlepay");
                intent.putStringArrayListExtra("accepted_payments", acceptedPayments);
                startActivityForResult(intent, 108);
            } else {
                addCardRequest();
            }
        } else {
            addCardRequest();
        }
    }

    @OnClick(R.id.changeDefaultPaymentButton)
    public void changeDefaultPayment(View v){
        presenter.onChangeDefaultPaymentButtonClick();
    }

    /**
     * Closes the screen through the activity's own back handling.
     */
    @Override
    public void closeSession() {
        getActivity().onBackPressed();
    }

    @Override
    public void logPaymentMethodRemovedAnalyticsEvent(String paymentType, String status, String error) {
        analyticsPlatformAdapter.paymentMethodRemoved(paymentType, status, error);
    }

    /**
     * Codes 102 (card form), 108 (multi-method screen) and 113 (load money) all lead to a reload,
     * but only while online. Result code 700 may also show the success dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 102)
                || requestCode == 108
                || requestCode == 113) {
            if (isOnline()) {
                requestRestart();
            }
            if (resultCode == 700) {
                if (confHelper.isCreditCardAlertMessageEnabled()) showAddCardSuccessDialog();
            }
        }
    }

    /**
     * A null isLoadingMoneyAllowed counts as allowed; only an explicit false shows the refusal
     * dialog. Otherwise the wallet is passed to the load-money screen with code 113.
     */
    @Override
    public void onClickLoadMoney(Wallet wallet) {
        if (getActivity() != null) {
            if (wallet.isLoadingMoneyAllowed() != null && !wallet.isLoadingMoneyAllowed()) {
                showLoadingMoneyNotAllowedDialog();
            } else {
                Intent intent = new Intent(getActivity(), LoadMoneyWalletActivity.class);
                intent.putExtra("wallet", wallet);
                startActivityForResult(intent, 113);
            }
        }
    }

    /**
     * Wraps the single method in a list so that choosing a default goes through
     * onSelectPaymentMethods like any other selection; the local list hides the field of the same
     * name.
     */
    @Override
    public void onDefaultPaymentMethodSelected(PaymentMethod paymentMethod) {
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        paymentMethods.add(paymentMethod);
        onSelectPaymentMethods(paymentMethods);
    }

    /**
     * Brand and last four digits fill both format strings. On confirm, requestType is set to 2
     * before the presenter call so that a failure is logged as a removal. The card is recorded and
     * the result is set as soon as the user confirms, without waiting for the presenter's reply.
     */
    @Override
    public void onDeleteCard(Card card) {
        String cardBrand = card.getTypeName();
        String lastFourDigits = card.getLastFour();

        String dialogTitle = String.format(getContext().getString(R.string.payment_popup_remove_card_title), cardBrand, lastFourDigits);
        String dialogContent = String.format(getContext().getString(R.string.payment_popup_remove_card_content), cardBrand, lastFourDigits);
        new MaterialDialog.Builder(getContext())
                .title(dialogTitle)
                .content(dialogContent)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    requestType = 2;
                    emptyStateLayout.showLoading(R.drawable.ic_payment_card_filled, dialogTitle);
                    presenter.deletePayments(card);
                    deletedPayments.add(card);
                    removedPaymentType = "card";
                    Intent deletedPayment = new Intent();
                    deletedPayment.putParcelableArrayListExtra("deleted_payment", deletedPayments);
                    getActivity().setResult(103, deletedPayment);
                })
                .negativeText(R.string.popup_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Works like onDeleteCard, but the email goes only into the content text and no loading state
     * is shown while the presenter deletes.
     */
    @Override
    public void onDeletePaypal(BraintreePaypalPaymentMethod paypal) {
        String paypalEmail = paypal.getEmail();

        String dialogMessage = getContext().getString(R.string.payment_remove_paypal_title);
        String dialogDescription = String.format(getContext().getString(R.string.payment_remove_paypal_content), paypalEmail);
        new MaterialDialog.Builder(getContext())
                .title(dialogMessage)
                .content(dialogDescription)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    requestType = 2;
                    presenter.deletePayPalAccount(paypal);

                    deletedPayments.add(paypal);
                    removedPaymentType = "paypal";

                    Intent deletedPayment = new Intent();
                    deletedPayment.putParcelableArrayListExtra("deleted_payment", deletedPayments);
                    getActivity().setResult(103, deletedPayment);
                })
                .negativeText(R.string.popup_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onInject() {
        // Fills the @Inject fields from the application's component; presenter and
        // analyticsPlatformAdapter stay null until this runs.
        CustomerMobileApp.instance
                .getComponent()
                .inject(this);
    }

    @Override
    protected void onOffline() {
        emptyStateLayout.showError(
                R.drawable.error_material,
                R.string.network_connectivity_error,
                R.string.network_connectivity_error_message);
    }

    /**
     * Loads the methods and the accepted types together and hides the add button until the
     * presenter calls showFloatingActionButton.
     */
    @Override
    protected void onOnline() {
        showLoading();
        requestType = 1;
        presenter.loadPayments(organizationUuid, autoLoad, reloadingWallet);
        presenter.loadAcceptedPaymentMethod(organizationUuid);
        addPaymentMethodButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSwipeRefreshLayoutListener();
    }

    /**
     * In select-default mode it needs at least one item and sends the first one, with the full
     * list, to the presenter. In shopping-cart mode it returns the selection with code 103 and
     * closes the activity. In other cases nothing happens.
     */
    @Override
    public void onSelectPaymentMethods(ArrayList<PaymentMethod> selectedCards) {
        if (selectDefaultMode) {
            presenter.onDefaultPaymentSelectionChange(selectedCards.get(0), paymentMethods);
        } else if (shoppingCart) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selected_card", selectedCards);
            getActivity().setResult(103, data);
            getActivity().finish();
        }
    }

    /**
     * The Google Pay client is created before readiness is checked, because the check needs it.
     * All mode flags are read from the intent before the adapter is built, since the adapter takes
     * split mode, hide-delete and the selected cards at construction.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        organizationUuid = getActivity().getIntent().getStringExtra("organization_UUID");
        presenter.createGoolglePayClient(getActivity());
        presenter.isGoolePayReady();
        shoppingCart = getActivity().getIntent().getBooleanExtra("shopping_cart_intent", false);
        splitPayment = getActivity().getIntent().getBooleanExtra("split_payment", false);
        reloadingWallet = getActivity().getIntent().getBooleanExtra("reloading_wallet", false);
        autoLoad = getActivity().getIntent().getBooleanExtra("AUTOLOAD", false);
        hideAddPayment = getActivity().getIntent().getBooleanExtra("HIDE_ADD_PAYMENT", false);
        hideDeletePayment = getActivity().getIntent().getBooleanExtra("HIDE_DELETE_PAYMENT", false);

        if (getActivity().getIntent().getParcelableArrayListExtra("selected_card") != null) {
            selectedCards = getActivity().getIntent().getParcelableArrayListExtra("selected_card");
        }

        adapter = new PaymentsAdapter(confHelper, this, splitPayment, getActivity().getApplicationContext(), selectedCards, hideDeletePayment, selectDefaultMode);
        recyclerView.setAdapter(adapter);

        showLoading();
        if (splitPayment)
            textViewInfo.setVisibility(View.VISIBLE);

    }
    @Override
    public void refreshPaymentList(List<PaymentMethod> paymentMethodsList){
        adapter.setPaymentMethods(paymentMethodsList);
    }
    @Override
    public void requestRestart() {
        showLoading();
        requestType = 1;
        presenter.loadPayments(organizationUuid, autoLoad, reloadingWallet);
    }

    @Override
    public void setAcceptedPaymentMethods(ArrayList<String> acceptedPayments) {
        this.acceptedPayments = acceptedPayments;
        if(!confHelper.isCommuterBenefitsFundsAllowed()) {
            for (String paymentMethod : acceptedPayments) {
                if (reloadingWallet && paymentMethod.contains("paypal")) {
                    paypalAccepted = true;
                    break;
                } else if (paymentMethod.contains("paypal")) {
                    paypalAccepted = true;
                    break;
                }
            }
        }
        else{
            paypalAccepted = true;
        }
    }

    @Override
    public void setCards(Data paymentMethod, OtherPaymentsHeader header, int index) {
        swipeRefreshLayout.setRefreshing(false);
        if (autoLoad) {
            // Auto-load only lists cards and PayPal accounts
            if (paymentMethod.cards.isEmpty() && paymentMethod.paypalList.isEmpty()) {

                emptyStateLayout.showEmpty(R.drawable.ic_payment_card_filled,
                        R.string.payment_you_have_no_pay_methods,
                        R.string.payment_no_pay_method_desc);
                analyticsPlatformAdapter.paymentMethodsLoaded(0,
                        (swipeRequested ? 1 : 0),
                        "success",
                        getString(R.string.payment_you_have_no_pay_methods));


            } else {
                emptyStateLayout.showContent();
                paymentMethods.clear();
                paymentMethods.addAll(paymentMethod.cards);
                paymentMethods.addAll(paymentMethod.paypalList);

                // Sorted with Google Pay readiness, then given to the adapter; the add button
                // shows unless the intent asked to hide it.
                Collections.sort(paymentMethods, new PaymentMethodOrderComparator(googlePayReady));
                adapter.setPaymentMethods(paymentMethods);

                if (hideAddPayment)
                    addPaymentMethodButton.setVisibility(View.GONE);
                else
                    addPaymentMethodButton.setVisibility(View.VISIBLE);

                analyticsPlatformAdapter.paymentMethodsLoaded(paymentMethods.size(),
                        (swipeRequested ? 1 : 0),
                        "success",
                        "");


            }
            // Returning here skips the end of the method, so the swipe flag is reset first.
            swipeRequested = false;
            return;
        } else {
            // The empty state appears only when there are no cards, the PayPal list is null or
            // empty, and every single-instance method is null, outside split mode.
            if (paymentMethod.cards.isEmpty() && (paymentMethod.paypalList == null || paymentMethod.paypalList.isEmpty()) && paymentMethod.ideal == null && paymentMethod.googlePay == null && paymentMethod.payNearMe == null && paymentMethod.dotPay == null && paymentMethod.incomm == null && paymentMethod.storedWallets == null && paymentMethod.stripe == null && !splitPayment) {

                emptyStateLayout.showEmpty(R.drawable.ic_payment_card_filled,
                        R.string.payment_you_have_no_pay_methods,
                        R.string.payment_no_pay_method_desc);
                analyticsPlatformAdapter.paymentMethodsLoaded(0,
                        (swipeRequested ? 1 : 0),
                        "success",
                        getString(R.string.payment_you_have_no_pay_methods));


            } else if (paymentMethod.cards.isEmpty() && splitPayment) {

                // In split mode only cards are listed, so having no cards gives the empty state
                // even if other method types exist.
                emptyStateLayout.showEmpty(R.drawable.ic_payment_card_filled,
                        R.string.payment_you_have_no_pay_methods,
                        R.string.payment_no_pay_method_desc);


                analyticsPlatformAdapter.paymentMethodsLoaded(0,
                        (swipeRequested ? 1 : 0),
                        "success",
                        getString(R.string.payment_you_have_no_pay_methods));
            } else {
                emptyStateLayout.showContent();
                paymentMethods.clear();
                if(paymentMethod.cards != null && !paymentMethod.cards.isEmpty()){
                    paymentMethods.addAll(paymentMethod.cards);
                }
                if (!splitPayment && (paymentMethod.paypalList != null && !paymentMethod.paypalList.isEmpty())) {
                    paymentMethods.addAll(paymentMethod.paypalList);
                }
                if(!splitPayment && paymentMethod.ideal != null) {
                    paymentMethods.add(paymentMethod.ideal);
                }
                if(!splitPayment && paymentMethod.payNearMe != null) {
                    paymentMethods.add(paymentMethod.payNearMe);
                }
                if(!splitPayment && paymentMethod.incomm != null) {
                    paymentMethods.add(paymentMethod.incomm);
                }
                if(!splitPayment && paymentMethod.googlePay != null) {
                    paymentMethods.add(paymentMethod.googlePay);
                }
                if(!splitPayment && paymentMethod.stripe != null) {
                    paymentMethods.add(paymentMethod.stripe);
                }
                if(!splitPayment && paymentMethod.dotPay != null) {
                    paymentMethods.add(paymentMethod.dotPay);
                }
                // Stored wallets are left out while reloading a wallet, and in split mode, like
                // every non-card type.
                if (!splitPayment && !reloadingWallet && paymentMethod.storedWallets != null && paymentMethod.storedWallets.getWallets().size() > 0) {
                    paymentMethods.addAll(paymentMethod.storedWallets.getWallets());
                }
                Collections.sort(paymentMethods, new PaymentMethodOrderComparator(googlePayReady));

                // The count is taken before the header is inserted, so the header is never counted
                // as a method.
                analyticsPlatformAdapter.paymentMethodsLoaded(paymentMethods.size(),
                        (swipeRequested ? 1 : 0),
                        "success",
                        "");


                // The header goes in after sorting at the given index, so it keeps that position.
                // For example, with three sorted methods and index 1 it sits after the first; the
                // index must lie between 0 and the list size.
                if (header != null) {
                    paymentMethods.add(index, header);
                }
                adapter.setPaymentMethods(paymentMethods);
            }
        }
        // Reached only on the non-auto-load path; the auto-load path clears the flag before
        // returning.
        if (swipeRequested) {
            swipeRequested = false;
        }
    }

    @Override
    public void setChangePaymentMethodButtonLabel(int resId) {
        buttonChangeDefaultPayment.setText(getString(resId));
    }

    @Override
    public void setGooglePayReady(boolean googlePayReady) {
        this.googlePayReady = googlePayReady;
    }

    @Override
    public void setNormalModePaymentMode() {
        selectDefaultMode = false;
        adapter = new PaymentsAdapter(confHelper, this, splitPayment, getActivity().getApplicationContext(), selectedCards, hideDeletePayment, selectDefaultMode);
        recyclerView.setAdapter(adapter);
        addPaymentMethodButton.setVisibility(hideAddPayment ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSelectDefaultPaymentMode() {
        selectDefaultMode = true;
        adapter = new PaymentsAdapter(confHelper, this, false, getActivity().getApplicationContext(), selectedCards, true, selectDefaultMode);
        recyclerView.setAdapter(adapter);
        addPaymentMethodButton.setVisibility(View.GONE);
    }

    @Override
    public void showAppUpdateDialog(String message) {
        emptyStateLayout.showError(R.drawable.error_material, R.string.popup_error, "");
        super.showAppUpdateDialog(message);
    }

    @Override
    public void showDefaultError(String description) {
        swipeRefreshLayout.setRefreshing(false);
        showDefaultErrorDialog(description);
    }

    @Override
    public void showDefaultPaymentMethodNotAvailable() {
        textViewNoDefaultPayment.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDefaultPaymentViews(boolean showHeader, boolean showChangeDefaultButton) {
        linearLayoutDefaultPayment.setVisibility(View.VISIBLE);
        textViewNoDefaultPayment.setVisibility(View.GONE);
        textViewDefaultPaymentHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        buttonChangeDefaultPayment.setVisibility(showChangeDefaultButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDeviceLostOrStolenError() {
        // The body string comes from the SDK's resources, not the app's.
        logFailureAnalytics(getString(R.string.device_lost_stolen_title));
        addPaymentMethodButton.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(false);

        emptyStateLayout.showError(R.drawable.error_material,
                R.string.device_lost_stolen_title,
                co.tallato.sdk.R.string.device_lost_stolen_body);
    }

    @Override
    public void showDeviceTimeError() {
        addPaymentMethodButton.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(false);

        emptyStateLayout.showError(
                R.drawable.error_material,
                R.string.device_time_error,
                R.string.device_time_error_message);

        logFailureAnalytics(getString(R.string.device_time_error));
    }

    @Override
    public void showFloatingActionButton() {
        if (!hideAddPayment)
            addPaymentMethodButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingPaymentMethodsErrorDialog() {
        swipeRefreshLayout.setRefreshing(false);

        logFailureAnalytics("");


        new MaterialDialog.Builder(getContext())
                .title(R.string.payment_popup_something_happened)
                .content(R.string.payment_popup_could_not_load)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    @Override
    public void showDeletingPaymentMethodsErrorDialog() {

    }

    @Override
    public void showSessionExpiredError(String description) {
        addPaymentMethodButton.setVisibility(View.GONE);
        logFailureAnalytics("Session expired");


        if (alertDialog == null || !alertDialog.isShowing()) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.popup_error)
                    .content(description)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .positiveColor(confHelper.getDataThemeAccentColor())
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        getActivity().finish();
                    })
                    .show();
        } else {
            emptyStateLayout.showError(R.drawable.error_material, R.string.popup_error, "");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_payments;
    }

    @Override
    public Payments.Presenter createPresenter() {
        return this.presenter;
    }

    @Override
    public void showLoadingPaymentMethodsErrorDialog(String description) {
        swipeRefreshLayout.setRefreshing(false);
        analyticsPlatformAdapter.paymentMethodsLoaded(0,
                0,
                "failure",
                description);

        new MaterialDialog.Builder(getContext())
                .title(R.string.payment_popup_something_happened)
                .content(description)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    @Override
    protected void setAccentThemeColors() {

    }

    @Override
    protected void setBackgroundThemeColors() {

    }

    @Override
    protected void setDataThemeColors() {

    }
}
