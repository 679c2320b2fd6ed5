/*
 * Dagger members injector that fills the adapter's passViewFactory and confHelper fields.
 * injectMembers takes one instance from each provider per call and assigns them through the static
 * inject methods. Those methods write the fields directly, so the fields must stay visible to this
 * package. The static methods can also be called on their own with instances already in hand.
 */
package co.tallato.use_tickets.adapter;

import co.tallato.helpers.ConfHelper;
import co.tallato.use_tickets.passview.PassViewFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link UseTicketsActiveTicketsAdapter}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class UseTicketsActiveTicketsAdapter_MembersInjector implements MembersInjector<UseTicketsActiveTicketsAdapter> {
  private final Provider<PassViewFactory> passViewFactoryProvider;

  private final Provider<ConfHelper> confHelperProvider;

  public UseTicketsActiveTicketsAdapter_MembersInjector(
      Provider<PassViewFactory> passViewFactoryProvider, Provider<ConfHelper> confHelperProvider) {
    this.passViewFactoryProvider = passViewFactoryProvider;
    this.confHelperProvider = confHelperProvider;
  }

  public static MembersInjector<UseTicketsActiveTicketsAdapter> create(
      Provider<PassViewFactory> passViewFactoryProvider, Provider<ConfHelper> confHelperProvider) {
    return new UseTicketsActiveTicketsAdapter_MembersInjector(passViewFactoryProvider, confHelperProvider);
  }

  @Override
  public void injectMembers(UseTicketsActiveTicketsAdapter instance) {
    // Providers are asked again on each call, so two adapters receive whatever the providers hand
    // out, shared or fresh.
    injectPassViewFactory(instance, passViewFactoryProvider.get());
    injectConfHelper(instance, confHelperProvider.get());
  }

  public static void injectPassViewFactory(UseTicketsActiveTicketsAdapter instance,
      PassViewFactory passViewFactory) {
    instance.passViewFactory = passViewFactory;
  }

  public static void injectConfHelper(UseTicketsActiveTicketsAdapter instance,
      ConfHelper confHelper) {
    instance.confHelper = confHelper;
  }
}
