/*
 * Dagger factory that builds a RemoteConfigHelper by pulling a RemoteConfigDatabase from its
 * provider and handing it to the module's provideRemoteConfigHelper method. A null result is
 * rejected with a NullPointerException carrying the message shown. create wraps a module and a
 * database provider into a new factory. The static proxy method skips the provider, calls the
 * module with a database the caller already holds, and applies the same null check.
 */
package co.tallato.sdk.di.modules;

import co.tallato.sdk.remote_config.RemoteConfigHelper;
import co.tallato.sdk.remote_config.db.RemoteConfigDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link RemoteConfigHelper}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class RemoteConfigModule_ProvideRemoteConfigHelperFactory implements Factory<RemoteConfigHelper> {
  private final RemoteConfigModule module;

  /**
   * Queried on every get call, so whether helpers share one database depends on the provider
   * supplied here.
   */
  private final Provider<RemoteConfigDatabase> remoteConfigDatabaseProvider;

  public RemoteConfigModule_ProvideRemoteConfigHelperFactory(RemoteConfigModule module,
      Provider<RemoteConfigDatabase> remoteConfigDatabaseProvider) {
    this.module = module;
    this.remoteConfigDatabaseProvider = remoteConfigDatabaseProvider;
  }

  @Override
  public RemoteConfigHelper get() {
    // The database is fetched before the module method runs, and a null helper throws here instead
    // of reaching the caller.
    return Preconditions.checkNotNull(
        module.provideRemoteConfigHelper(remoteConfigDatabaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RemoteConfigModule_ProvideRemoteConfigHelperFactory create(
      RemoteConfigModule module,
      Provider<RemoteConfigDatabase> remoteConfigDatabaseProvider) {
    return new RemoteConfigModule_ProvideRemoteConfigHelperFactory(module, remoteConfigDatabaseProvider);
  }

  /** Proxies {@link RemoteConfigModule#provideRemoteConfigHelper(RemoteConfigDatabase)}. */
  public static RemoteConfigHelper proxyProvideRemoteConfigHelper(RemoteConfigModule instance,
      RemoteConfigDatabase remoteConfigDatabase) {
    return Preconditions.checkNotNull(
        instance.provideRemoteConfigHelper(remoteConfigDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
