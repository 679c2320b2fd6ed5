/*
 * Builds UpdateNotificationPermissionsUseCase instances for injection from a settings repository
 * provider and an error handler provider. create() and the public constructor are interchangeable
 * ways to capture those providers. get() is the only method that produces a use case.
 */
package co.tallato.domain.interactor.notification_settings;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.NotificationSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateNotificationPermissionsUseCase_Factory implements Factory<UpdateNotificationPermissionsUseCase> {
  private final Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public UpdateNotificationPermissionsUseCase_Factory(
      Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.notificationSettingsRepositoryProvider = notificationSettingsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public UpdateNotificationPermissionsUseCase get() {
    // Java evaluates the arguments left to right, so the repository is resolved before the error
    // handler. Both are passed in the order the use case constructor declares, and every call
    // yields a new use case.
    return new UpdateNotificationPermissionsUseCase(notificationSettingsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * Only stores the providers and calls neither of them, so a failing dependency shows up at the
   * first get(), not here.
   */
  public static UpdateNotificationPermissionsUseCase_Factory create(
      Provider<NotificationSettingsRepository> notificationSettingsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new UpdateNotificationPermissionsUseCase_Factory(notificationSettingsRepositoryProvider, errorHandlerProvider);
  }
}
