/*
 * Sets the presenter's four @Inject fields from providers. The constructor or create() stores one
 * Provider per dependency. injectMembers then takes a value from each provider and assigns it
 * through static helpers, which callers can also use one at a time. The helpers write the fields
 * directly, so those fields must stay non-private and in this package.
 */
package co.tallato.buy_tickets;

import co.tallato.domain.interactor.product.GetAcceptedPaymentMethodsUseCase;
import co.tallato.helpers.ConfHelper;
import co.tallato.sdk.network_impl.BMNetwork;
import co.tallato.shopping_cart.GooglePayUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Covers bmNetwork, googlePayUtil, confHelper and getAcceptedPaymentMethodsUseCase.
 * postEntityFilter is not injected.
 */
public final class BuyTicketsPresenter_MembersInjector implements MembersInjector<BuyTicketsPresenter> {
  private final Provider<BMNetwork> bmNetworkProvider;

  private final Provider<GooglePayUtil> googlePayUtilProvider;

  private final Provider<ConfHelper> confHelperProvider;

  private final Provider<GetAcceptedPaymentMethodsUseCase>
      getAcceptedPaymentMethodsUseCaseProvider;

  public BuyTicketsPresenter_MembersInjector(Provider<BMNetwork> bmNetworkProvider,
      Provider<GooglePayUtil> googlePayUtilProvider, Provider<ConfHelper> confHelperProvider,
      Provider<GetAcceptedPaymentMethodsUseCase>
      getAcceptedPaymentMethodsUseCaseProvider) {
    this.bmNetworkProvider = bmNetworkProvider;
    this.googlePayUtilProvider = googlePayUtilProvider;
    this.confHelperProvider = confHelperProvider;
    this.getAcceptedPaymentMethodsUseCaseProvider = getAcceptedPaymentMethodsUseCaseProvider;
  }

  /**
   * Static factory with the same argument order as the constructor.
   */
  public static MembersInjector<BuyTicketsPresenter> create(Provider<BMNetwork> bmNetworkProvider,
      Provider<GooglePayUtil> googlePayUtilProvider, Provider<ConfHelper> confHelperProvider,
      Provider<GetAcceptedPaymentMethodsUseCase>
      getAcceptedPaymentMethodsUseCaseProvider) {
    return new BuyTicketsPresenter_MembersInjector(bmNetworkProvider, googlePayUtilProvider,
        confHelperProvider, getAcceptedPaymentMethodsUseCaseProvider);
  }

  @Override
  public void injectMembers(BuyTicketsPresenter instance) {
    // Calls get() on each injection, so whether presenters share instances depends on how each
    // provider is scoped.
    injectBmNetwork(instance, bmNetworkProvider.get());
    injectGooglePayUtil(instance, googlePayUtilProvider.get());
    injectConfHelper(instance, confHelperProvider.get());
    injectGetAcceptedPaymentMethodsUseCase(instance, getAcceptedPaymentMethodsUseCaseProvider.get());
    }

  /**
   * Each static helper overwrites exactly one field and does no null check.
   */
  public static void injectBmNetwork(BuyTicketsPresenter instance, BMNetwork bmNetwork) {
    instance.bmNetwork = bmNetwork;
  }

  public static void injectGooglePayUtil(BuyTicketsPresenter instance,
      GooglePayUtil googlePayUtil) {
    instance.googlePayUtil = googlePayUtil;
  }

  public static void injectConfHelper(BuyTicketsPresenter instance, ConfHelper confHelper) {
    instance.confHelper = confHelper;
  }

  public static void injectGetAcceptedPaymentMethodsUseCase(BuyTicketsPresenter instance,
      GetAcceptedPaymentMethodsUseCase getAcceptedPaymentMethodsUseCase) {
    instance.getAcceptedPaymentMethodsUseCase = getAcceptedPaymentMethodsUseCase;
  }
}
