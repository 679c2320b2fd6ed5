/*
 * Dagger members injector for ImageViewRowHolder that sets confHelper, eventBus and
 * identifiersRepository. confHelper is assigned through BaseItemRowHolder_MembersInjector's static
 * setter rather than a method of this class, while the other two fields are written directly by
 * the static methods here. injectMembers fetches one instance from each provider per call, in the
 * order confHelper, event bus, identifiers repository, and the static setters can also be used
 * alone with instances the caller already has.
 */
package co.tallato.use_tickets.passview;

import co.tallato.helpers.ConfHelper;
import co.tallato.helpers.RxEventBus;
import co.tallato.sdk.data.identifiers.IdentifiersRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link ImageViewRowHolder}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class ImageViewRowHolder_MembersInjector implements MembersInjector<ImageViewRowHolder> {
  private final Provider<ConfHelper> confHelperProvider;

  private final Provider<RxEventBus> eventBusProvider;

  private final Provider<IdentifiersRepository> identifiersRepositoryProvider;

  public ImageViewRowHolder_MembersInjector(Provider<ConfHelper> confHelperProvider,
      Provider<RxEventBus> eventBusProvider,
      Provider<IdentifiersRepository> identifiersRepositoryProvider) {
    this.confHelperProvider = confHelperProvider;
    this.eventBusProvider = eventBusProvider;
    this.identifiersRepositoryProvider = identifiersRepositoryProvider;
  }

  public static MembersInjector<ImageViewRowHolder> create(Provider<ConfHelper> confHelperProvider,
      Provider<RxEventBus> eventBusProvider,
      Provider<IdentifiersRepository> identifiersRepositoryProvider) {
    return new ImageViewRowHolder_MembersInjector(confHelperProvider, eventBusProvider, identifiersRepositoryProvider);
  }

  @Override
  public void injectMembers(ImageViewRowHolder instance) {
    // Reuses the other injector's setter, so the confHelper assignment is defined in one place for
    // holders that accept it.
    BaseItemRowHolder_MembersInjector.injectConfHelper(instance, confHelperProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectIdentifiersRepository(instance, identifiersRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so eventBus must remain accessible from this package.
   */
  public static void injectEventBus(ImageViewRowHolder instance, RxEventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectIdentifiersRepository(ImageViewRowHolder instance,
      IdentifiersRepository identifiersRepository) {
    // Same direct write as the event bus; the repository given here is stored as is, with no null
    // check.
    instance.identifiersRepository = identifiersRepository;
  }
}
