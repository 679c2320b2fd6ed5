package co.tallato.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * A {@link Factory} for {@link OkHttpClient}.
 *
 * <p>This class supports the Dagger 2 generated code and is not used directly by library clients.
 */
public final class RemoteConfigModule_ProvideOKHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The module passed in here supplies the client on every get(); this factory keeps no instance
   * of its own.
   */
  private final RemoteConfigModule module;

  public RemoteConfigModule_ProvideOKHttpClientFactory(RemoteConfigModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // A null from the module throws a NullPointerException carrying this message, so null is never
    // injected.
    return Preconditions.checkNotNull(
        module.provideOKHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RemoteConfigModule_ProvideOKHttpClientFactory create(RemoteConfigModule module) {
    return new RemoteConfigModule_ProvideOKHttpClientFactory(module);
  }

  /** Proxies {@link RemoteConfigModule#provideOKHttpClient()}. */
  public static OkHttpClient proxyProvideOKHttpClient(RemoteConfigModule instance) {
    // Applies the same null check for callers that already hold a module.
    return Preconditions.checkNotNull(
        instance.provideOKHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
