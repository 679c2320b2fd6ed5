/*
 * Dagger factory that builds a RemoteConfigService by pulling an OkHttpClient from its provider
 * and passing it to the module's provideRemoteConfigService method, throwing a
 * NullPointerException if the module returns null. create only wraps its arguments in a new
 * factory. The static proxy method calls the module directly with a client the caller supplies,
 * under the same null check.
 */
package co.tallato.sdk.di.modules;

import co.tallato.sdk.remote_config.RemoteConfigService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * A {@link Factory} for {@link RemoteConfigService}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class RemoteConfigModule_ProvideRemoteConfigServiceFactory implements Factory<RemoteConfigService> {
  private final RemoteConfigModule module;

  /**
   * Asked once per get call, so whether services share one client is decided by this provider, not
   * by the factory.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RemoteConfigModule_ProvideRemoteConfigServiceFactory(RemoteConfigModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public RemoteConfigService get() {
    return Preconditions.checkNotNull(
        module.provideRemoteConfigService(okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RemoteConfigModule_ProvideRemoteConfigServiceFactory create(RemoteConfigModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RemoteConfigModule_ProvideRemoteConfigServiceFactory(module, okHttpClientProvider);
  }

  /** Proxies {@link RemoteConfigModule#provideRemoteConfigService(OkHttpClient)}. */
  public static RemoteConfigService proxyProvideRemoteConfigService(RemoteConfigModule instance,
      OkHttpClient okHttpClient) {
    // No provider is involved on this path; the given client goes straight to the module.
    return Preconditions.checkNotNull(
        instance.provideRemoteConfigService(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
