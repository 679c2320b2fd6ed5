/*
 * Presenter for the buy-tickets screen: it searches for products, checks Google Pay and fetches
 * the organization's accepted payment methods, then reports each outcome to the attached view. A
 * product search builds a PostSearch sorted by list_priority ascending and sends it through
 * bmNetwork. The callback shows results, an empty state, an update prompt or a device-time error.
 * Only one search is held at a time in postEntityFilter, and each new search cancels the previous
 * one. getAcceptedPaymentMethods asks the view to load products in every branch, so
 * isGooglePayAccepted only reflects server data once that fetch has succeeded. All view calls are
 * guarded by isViewAttached, so results that arrive after detach are dropped.
 */
package co.tallato.buy_tickets;

import android.os.Parcelable;

import co.tallato.CustomerMobileApp;
import co.tallato.domain.interactor.product.GetAcceptedPaymentMethodsUseCase;
import co.tallato.domain.interactor.product.GetAcceptedPaymentMethodsUseCaseValue;
import co.tallato.helpers.ConfHelper;
import co.tallato.mvp.MvpBasePresenter;
import co.tallato.sdk.BMError;
import co.tallato.sdk.TallatoSDK;
import co.tallato.sdk.PostEntityFilter;
import co.tallato.sdk.model.common.Data;
import co.tallato.sdk.model.product_search.entity.EntityResult;
import co.tallato.sdk.network_impl.BMNetwork;
import co.tallato.sdk.network_impl.BaseNetworkRequestCallback;
import co.tallato.sdk.post_body.AppliedFilter;
import co.tallato.sdk.post_body.PostSearch;
import co.tallato.sdk.post_body.Sort;
import co.tallato.shopping_cart.GooglePayUtil;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.SingleSubscriber;

public class BuyTicketsPresenter extends MvpBasePresenter<BuyTicketsView> {

    @Inject
    BMNetwork bmNetwork;
    PostEntityFilter postEntityFilter;

    @Inject
    ConfHelper confHelper;

    @Inject
    GetAcceptedPaymentMethodsUseCase getAcceptedPaymentMethodsUseCase;

    /**
     * Null until the payment-method fetch succeeds. It stays null on error or when the fetch is
     * skipped, and isGooglePayAccepted then returns false.
     */
    private List<String> acceptedPaymentMethods;


    @Inject
    GooglePayUtil googlePayUtil;

    /**
     * False until the readiness task completes without an ApiException while a view is attached.
     */
    private boolean googlePayReady;

    BuyTicketsPresenter() {
        super();
        // Fills the @Inject fields here, so they are usable from the constructor onward;
        // postEntityFilter is not among them.
        CustomerMobileApp.Companion.getComponent().inject(this);
    }

    /**
     * selectedFiltersList must really be an ArrayList of AppliedFilter, because it is cast to that
     * type for the request and again for the fare-id check.
     */
    void loadProductList(List<? extends Parcelable> selectedFiltersList, String fareId) {
        if (isViewAttached())
            getView().showLoading();
        Sort sort = new Sort("list_priority", "asc");
        List<Sort> sortList = new ArrayList<>();
        sortList.add(sort);
        PostSearch postSearch = new PostSearch();
        postSearch.set_return("ENTITY");
        postSearch.setAppliedFilters((ArrayList<AppliedFilter>) selectedFiltersList);
        postSearch.setSort(sortList);
        postSearch.setFareMediaId(fareId);

        // Example: a first filter with key "gtfs_fare_id" makes this true, while an empty list or
        // a null or different first key makes it false. The flag only decides which empty-result
        // screen is shown.
        boolean isFareIdCase =  selectedFiltersList.size() > 0 && ((AppliedFilter) selectedFiltersList.get(0)).getKey() != null && ((AppliedFilter)selectedFiltersList.get(0)).getKey().equals("gtfs_fare_id");
        postEntity(postSearch, isFareIdCase);
    }

    private void postEntity(PostSearch postSearch, final boolean isFareIdCase) {
        // Unsubscribes any earlier search first, so only the latest request's callback stays
        // subscribed.
        cancelRequest();
        postEntityFilter = bmNetwork.postEntityFilter(postSearch, new BaseNetworkRequestCallback() {
            @Override
            public void onNetworkRequestSuccessWithResponse(Object object) {
                Data data = (Data) object;
                ArrayList<EntityResult> entityResultList = (ArrayList<EntityResult>) data.entityResults;
                ArrayList<AppliedFilter> appliedFilterArrayList = (ArrayList<AppliedFilter>) data.appliedFilters;
                // A null or empty entity list falls to the else branch and never reaches
                // setEntityResult.
                if (entityResultList != null && !entityResultList.isEmpty()) {
                    //Additional Step to Send Back the Applied Filters to Child Entities
                    if (isViewAttached()) {
                        if (appliedFilterArrayList != null && appliedFilterArrayList.size() > 0) {
                            // Copies the response's applied filters onto every entity, so each
                            // child entity carries the filters that produced it.
                            entityResultList = addFiltersToEntity(entityResultList, appliedFilterArrayList);
                        }
                        getView().hideLoading();
                        // A successful non-empty result also clears any device-time error view
                        // shown by an earlier request.
                        getView().hideDeviceTimeErrorView();
                        getView().setEntityResult(entityResultList);
                    }
                } else {
                    // The else pairs with isFareIdCase: a fare-id search with no results opens the
                    // filter screen, and any other search shows the no-products message.
                    if (isViewAttached()) if (isFareIdCase)
                        getView().showFilterScreen();
                    else
                        getView().showNoAvailableProductsList();
                }
            }

            @Override
            public <T> void onNetworkRequestSuccessWithResponse(ArrayList<T> type) {
            }

            @Override
            public void onNetworkRequestSuccessfullyCompleted() {

            }

            @Override
            public void onNetworkRequestSuccessWithUnexpectedError() {
                if (isViewAttached())
                    getView().hideLoading();
            }

            @Override
            public void onNetworkRequestSuccessWithError(BMError error) {
                if (isViewAttached())
                    getView().hideLoading();
                // Loading is hidden for every error, and only code 10000 additionally opens the
                // app-update dialog.
                if (error.getCode() == 10000) {
                    if (isViewAttached())
                        getView().showAppUpdateDialog();
                }
            }

            @Override
            public void onNetworkRequestSuccessWithDeviceTimeError() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showDeviceTimeErrorView();
                }
            }
        });
    }

    /**
     * Mutates the entities in place and returns the same list, and every entity receives the same
     * filter list instance.
     */
    private ArrayList<EntityResult> addFiltersToEntity(ArrayList<EntityResult> entityResultList, ArrayList<AppliedFilter> appliedFilterArrayList) {
        for (EntityResult entityResult : entityResultList) {
            entityResult.setAppliedFilters(appliedFilterArrayList);
        }
        return entityResultList;
    }

    private void cancelRequest() {
        if (postEntityFilter != null)
            postEntityFilter.unSubscribe();
    }

    public void unSubscribe() {
        cancelRequest();
    }


    public void checkGooglePayReady() {

        Task<Boolean> task = googlePayUtil.getGooglePayReadyTask();
        // An ApiException is swallowed and googlePayReady is left unchanged. The result is stored
        // only if a view is still attached.
        task.addOnCompleteListener(task1 -> {
            try {
                boolean result = task1.getResult(ApiException.class);
                if (isViewAttached()) {
                    googlePayReady = result;
                    getView().showGooglePayReady(result);
                }
            } catch (com.google.android.gms.common.api.ApiException e) {
            }
        });
    }

    public void getAcceptedPaymentMethods(){
        // The fetch runs only when logged in and the organization has no child organizations (null
        // or empty); otherwise products load straight away.
        if (TallatoSDK.isLoggedIn() && (confHelper.getChildOrganizations() == null ||
                confHelper.getChildOrganizations().isEmpty())) {
            GetAcceptedPaymentMethodsUseCaseValue getAcceptedPaymentMethodsUseCaseValue =
                    new GetAcceptedPaymentMethodsUseCaseValue(confHelper.getOrganization().getUuid());

            getAcceptedPaymentMethodsUseCase.singleExecute(getAcceptedPaymentMethodsUseCaseValue,
                    new SingleSubscriber<List<String>>() {
                        @Override
                        public void onSuccess(List<String> value) {
                              acceptedPaymentMethods = value;
                              // Both success and error continue to product loading, so a failed
                              // fetch only leaves Google Pay unaccepted.
                              callLoadProductsFromView();
                        }

                        @Override
                        public void onError(Throwable error) {
                            callLoadProductsFromView();
                        }
                    });
        }
        else   callLoadProductsFromView();
    }

    /**
     * Matches case-insensitively: ["card", "GooglePay"] returns true, and an empty or null list
     * returns false.
     */
    public boolean isGooglePayAccepted(){
        if (acceptedPaymentMethods == null)
            return false;
        for (String paymentItem : acceptedPaymentMethods) {
            if (paymentItem.equalsIgnoreCase("googlepay"))
                return true;
        }
        return false;
    }

    public boolean isGooglePayReady() {
        return googlePayReady;
    }

    private void callLoadProductsFromView(){
        if (isViewAttached()) {
            getView().callLoadProducts();
        }
    }
}
