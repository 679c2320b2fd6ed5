/*
 * Supplies GetNotificationSettingsUseCase objects to dependency injection by holding one provider
 * for each of its two constructor dependencies. The providers are stored when the factory is
 * built, through create() or the constructor. Each get() call then resolves both providers and
 * builds a use case, and the factory keeps no other state.
 */
package co.tallato.domain.interactor.notification_settings;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.NotificationSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetNotificationSettingsUseCase_Factory implements Factory<GetNotificationSettingsUseCase> {
  private final Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetNotificationSettingsUseCase_Factory(
      Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.notificationSettingsRepositoryProvider = notificationSettingsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetNotificationSettingsUseCase get() {
    // Each call asks both providers again and builds a new use case. Whether the repository and
    // error handler are shared between calls depends only on how those providers are scoped.
    return new GetNotificationSettingsUseCase(notificationSettingsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetNotificationSettingsUseCase_Factory create(
      Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetNotificationSettingsUseCase_Factory(notificationSettingsRepositoryProvider, errorHandlerProvider);
  }
}
