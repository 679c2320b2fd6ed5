/*
 * Provides an abstract MVP fragment base that inflates the subclass layout, binds views, tracks
 * network connectivity, applies theme colours and turns SDK errors into dialogs. onCreate restores
 * saved fields, calls onInject so the injected helpers exist, then builds one reusable
 * AlertDialog. onViewCreated binds views, starts the connectivity subscription, and runs the three
 * theme hooks before tinting. The connectivity stream writes the online flag, which handleError,
 * showDefaultErrorDialog and refreshNetworkActivity read, and it calls onOnline or onOffline on
 * each change. The subscription is cancelled before every restart and in onDestroy.
 */
package co.tallato.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.tallato.domain.model.common.BMError;
import co.tallato.helpers.ConfHelper;
import co.tallato.helpers.RxUtils;
import co.tallato.mvp.MvpFragment;
import co.tallato.mvp.MvpPresenter;
import co.tallato.mvp.MvpView;
import co.tallato.sdk.TallatoSDK;
import co.tallato.widgets.util.ExtensionsKt;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import icepick.Icepick;

import javax.inject.Inject;

import org.octa.tallato.R;

import rx.Subscription;

import timber.log.Timber;

/**
 * Base fragment class for MVP fragments, with network tracking, theming and common error dialogs.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpFragment<V, P> {

    /**
     * Read in onCreate right after onInject, which is expected to fill it; the dialog colours and
     * the custom in-app UI switch all come from here.
     */
    @Inject
    protected ConfHelper confHelper;
    @Inject
    RxUtils rxUtils;
    /**
     * Created once in onCreate and reused by showAppUpdateDialog, which fills and shows it only
     * while it is not already on screen.
     */
    public AlertDialog alertDialog;

    private Subscription networkSubscription;
    /**
     * Starts false and changes only in the connectivity subscription, so until the first emission
     * every default error is reported as a connection error.
     */
    private boolean online = false;
    /**
     * Cached from confHelper in onCreate and checked on each onResume.
     */
    private boolean customInAppMessagingUi = false;

    /**
     * @return The layout of the fragment
     */
    protected abstract int getLayoutRes();

    /**
     * Logs out through the SDK first, even when the dialog is not shown. If alertDialog is already
     * visible, nothing else happens, so repeated calls do not stack dialogs.
     */
    public void showAppUpdateDialog(String message) {
        TallatoSDK.logout(getContext());
        // A null or empty message is replaced by the update-required string resource.
        if (message == null || TextUtils.isEmpty(message)) {
            message = getString(R.string.popup_update_required_message);
        }
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.setTitle(R.string.popup_update_required_title);
            alertDialog.setMessage(message);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.update), (dialog, which) -> {

                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getContext().getPackageName()));

                getContext().startActivity(intent);
            });

            // Exit only cancels the dialog; the logout done above still stands.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.exit), (dialog, which) -> {
                dialog.cancel();
            });

            alertDialog.show();
        }
    }


    /**
     * Checks the provided {@link BMError#code }and performs the corresponding action. Override to handle other errors.
     * @param error Error from the SDK
     */
    protected void handleError(BMError error){
        // Three SDK codes get dedicated dialogs. Any other code goes through a chain: offline
        // gives the connection dialog, otherwise the error's message is shown if it is non-empty,
        // and the generic SDK string if not. For example, an unknown code with message "X" while
        // online shows "X".
        switch (error.getCode()) {
            case 50011: //DEVICE LOST STOLEN
                showDeviceLostOrStolenErrorDialog();
                break;
            case 122: //CHECK DEVICE TIME
                showDeviceTimeErrorDialog();
                break;
            case 50020: //SESSION EXPIRED
                showSessionExpiredError(error.getMessage());
                break;
            default:
                if (!online) {
                    connectionErrorDialog();
                } else if (!TextUtils.isEmpty(error.getMessage())) {
                    showDefaultErrorDialog(error.getMessage());
                } else {
                    showDefaultErrorDialog(getString(co.tallato.sdk.R.string.something_went_wrong));
                }
        }
    }

    /**
     * Called by the connectivity subscription just after online is updated, and again by
     * refreshNetworkActivity.
     */
    protected abstract void onOnline();

    protected abstract void onOffline();

    /**
     * Must fill confHelper and rxUtils, because onCreate reads confHelper right after this call
     * and initNetworkScanning uses rxUtils.
     */
    protected abstract void onInject();

    /**
     * Runs in onViewCreated in accent, background, data order, before applyTints.
     */
    protected abstract void setAccentThemeColors();

    protected abstract void setBackgroundThemeColors();

    protected abstract void setDataThemeColors();

    @Override
    public P getPresenter() {
        P presenter = super.getPresenter();
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        super.setPresenter(presenter);
    }


    /**
     * Resolves the three string resources and delegates to the String overload.
     */
    public void showInfoDialog(int title, int content, int positive) {
        showInfoDialog(getString(title), getString(content), getString(positive));
    }

    protected boolean isOnline() {
        return online;
    }

    /**
     * Needs a non-null activity for the system service; it skips hiding when the fragment has no
     * view.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Runs from onViewCreated after the theme hooks, so the root view normally exists; it logs and
     * returns when it does not.
     */
    private void applyTints() {
        View rootView = getView();
        if (rootView == null) {
            Timber.e("Tinting ignored, root view null");
            return;
        }

        // Ids missing from the layout come back as null from findViewById and are skipped by the
        // tint methods.
        int[] accentTint = getTintableViewIdsForAccentColor();
        for (int viewId : accentTint) {
            performTint(rootView.findViewById(viewId));
        }

        int[] dataTint = getTintableViewIdsForAccentColor();
        for (int viewId : dataTint) {
            performDataTint(rootView.findViewById(viewId));
        }
    }

    /**
     * Only TextViews receive the data colours; other view types are left unchanged without
     * logging.
     */
    private void performDataTint(View view) {
        if (view == null) return;

        if (view instanceof TextView) {
            TextView target = ((TextView) view);
            target.setTextColor(confHelper.getDataThemePrimaryTextColor());
            target.setBackgroundTintList(ColorStateList.valueOf(confHelper.getDataThemeBackgroundColor()));
        }
    }

    /**
     * TextViews get an accent text colour plus a background tint list, ViewGroups get a flat
     * background colour, and any other view is only logged.
     */
    private void performTint(View view) {
        if (view == null) return;

        if (view instanceof TextView) {
            TextView target = ((TextView) view);
            target.setTextColor(confHelper.getAccentThemePrimaryTextColor());
            target.setBackgroundTintList(ColorStateList.valueOf(confHelper.getAccentThemeBacgroundColor()));
        } else if (view instanceof ViewGroup) {
            ((ViewGroup) view).setBackgroundColor(confHelper.getAccentThemeBacgroundColor());
        } else {
            Timber.e("Could not tint a view of class type : %s", view.getClass().getSimpleName());
        }
    }

    /**
     * Empty by default, so nothing is tinted unless a subclass returns its view ids.
     */
    protected int[] getTintableViewIdsForAccentColor() {
        return new int[0];
    }

    /**
     * Cancels any earlier subscription first so only one stays live across view re-creation.
     * distinctUntilChanged drops repeated identical emissions. States outside the ones checked,
     * such as CONNECTING, leave online and the callbacks untouched; CONNECTED followed by
     * DISCONNECTED sets online false and calls onOffline.
     */
    private void initNetworkScanning() {
        unSubscribe();
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(getContext().getApplicationContext())
                .compose(rxUtils.applySchedulers())
                .distinctUntilChanged()
                .subscribe(connectivity -> {
                    if (connectivity.getState().equals(NetworkInfo.State.DISCONNECTED) || connectivity.getState().equals(NetworkInfo.State.UNKNOWN) || connectivity.getState().equals(NetworkInfo.State.SUSPENDED)) {
                        online = false;
                        onOffline();
                    } else if (connectivity.getState().equals(NetworkInfo.State.CONNECTED)) {
                        online = true;
                        onOnline();
                    }
                });
    }

    /**
     * Does nothing when no subscription exists or it is already cancelled, so both
     * initNetworkScanning and onDestroy can call it.
     */
    private void unSubscribe() {
        if (networkSubscription != null && !networkSubscription.isUnsubscribed()) {
            networkSubscription.unsubscribe();
        }
    }

    /**
     * Checks the online flag itself, so direct callers also get the connection dialog while
     * offline. The dialog can't be cancelled and closes only through its button.
     */
    public void showDefaultErrorDialog(String errorMessage) {
        if(!isOnline()) { // If offline show No Connection Error dialog.
            connectionErrorDialog();
            return;
        }
        new MaterialDialog.Builder(getContext())
                .title(R.string.popup_error)
                .content(errorMessage)
                .cancelable(false)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .show();
    }

    /**
     * Unlike the default dialog, this has no online check. The button calls
     * onSessionExpiredButtonClick, which is empty here for subclasses to override.
     */
    public void showSessionExpiredError(String errorMessage) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.v3_popup_error)
                .content(errorMessage)
                .cancelable(false)
                .positiveText(R.string.v3_popup_ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((materialDialog, dialogAction) -> {
                    onSessionExpiredButtonClick();
                })
                .show();
    }

    /**
     * The body text comes from the SDK's resources. The button runs the subclass hook before
     * dismissing.
     */
    public void showDeviceLostOrStolenErrorDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.device_lost_stolen_title)
                .content(co.tallato.sdk.R.string.device_lost_stolen_body)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive((materialDialog, dialogAction) -> {
                    onDeviceLostOrStolenButtonClick();
                    materialDialog.dismiss();
                })
                .show();
    }

    /**
     *  LifeCycle Callbacks
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: Icepick fields are restored, then onInject runs, and only then can
        // confHelper be read on the last line.
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        onInject();
        // Built with the fragment's context and kept for the fragment's lifetime.
        alertDialog = new AlertDialog.Builder(getContext()).create();
        customInAppMessagingUi = confHelper.isUsingCustomInAppMessagingUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before the theme hooks and applyTints, so bound subclass fields are set
        // when those run.
        ButterKnife.bind(this, view);
        // Restarted for every new view; onDestroyView does not stop it, only onDestroy does.
        initNetworkScanning();
        setAccentThemeColors();
        setBackgroundThemeColors();
        setDataThemeColors();
        applyTints();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the display component again each time this fragment resumes.
        if (customInAppMessagingUi) {
            setInAppMessageDisplayComponent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends connectivity callbacks when the fragment is destroyed.
        unSubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down; hideKeyboard skips the call when getView returns null.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Icepick-annotated fields that onCreate restores.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Uses the activity as context; unlike the error dialogs, this one can be cancelled.
     */
    public void connectionErrorDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.change_password_popup_conErrorTitle)
                .content(R.string.change_password_Popup_con_error_body)
                .positiveText(R.string.popup_dismiss)
                .show();
    }

    /**
     * Replays the last known state to the subclass without waiting for a connectivity change.
     */
    public void refreshNetworkActivity() {
        if (isOnline()) {
            onOnline();
        } else {
            onOffline();
        }
    }

    /**
     *  Dialog Actions
     */
    public void onSessionExpiredButtonClick() {
    }

    /**
     * Left cancelable; the button runs onDeviceTimeErrorButtonClick and then dismisses.
     */
    public void showDeviceTimeErrorDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.popup_error)
                .content(R.string.device_clock_off_message)
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive((materialDialog, dialogAction) -> {
                    onDeviceTimeErrorButtonClick();
                    materialDialog.dismiss();
                })
                .show();
    }

    public void showInfoDialog(String title, String infoContent, String positive) {
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(infoContent)
                .positiveText(positive)
                .show();
    }

    public void onDeviceLostOrStolenButtonClick() {
    }

    public void onDeviceTimeErrorButtonClick() {
    }

    private void setInAppMessageDisplayComponent() {
        // Replaces the process-wide in-app message display component. Each message is converted to
        // the app's model and shown as a native dialog with this fragment's context, with the
        // display callbacks passed through.
        FirebaseInAppMessaging.getInstance().setMessageDisplayComponent((fiam, callbacks) -> {
            ExtensionsKt.displayInAppNativeDialog(ExtensionsKt.toBMInAppMessage(fiam), getContext(), callbacks);
        });
    }
}
