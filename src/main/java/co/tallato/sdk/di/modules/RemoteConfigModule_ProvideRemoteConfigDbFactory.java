package co.tallato.sdk.di.modules;

import co.tallato.sdk.remote_config.db.RemoteConfigDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} for {@link RemoteConfigDatabase}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class RemoteConfigModule_ProvideRemoteConfigDbFactory implements Factory<RemoteConfigDatabase> {
  /**
   * Every get() delegates to this module; nothing is cached here.
   */
  private final RemoteConfigModule module;

  public RemoteConfigModule_ProvideRemoteConfigDbFactory(RemoteConfigModule module) {
    this.module = module;
  }

  @Override
  public RemoteConfigDatabase get() {
    // The module is asked again on each call, and a null result throws a NullPointerException
    // rather than being injected.
    return Preconditions.checkNotNull(
        module.provideRemoteConfigDb(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RemoteConfigModule_ProvideRemoteConfigDbFactory create(RemoteConfigModule module) {
    return new RemoteConfigModule_ProvideRemoteConfigDbFactory(module);
  }

  /** Proxies {@link RemoteConfigModule#provideRemoteConfigDb()}. */
  public static RemoteConfigDatabase proxyProvideRemoteConfigDb(RemoteConfigModule instance) {
    // Same null rule, for callers that supply the module themselves.
    return Preconditions.checkNotNull(
        instance.provideRemoteConfigDb(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
