/*
 * Creates MarkNotificationAsReadUseCase for Dagger, giving the use case constructor a
 * NotificationRepository and an ErrorHandler fetched from two providers. The constructor and
 * create only store the providers, so every dependency lookup waits until get is invoked.
 */
package co.tallato.domain.interactor.notification;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarkNotificationAsReadUseCase_Factory implements Factory<MarkNotificationAsReadUseCase> {
  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public MarkNotificationAsReadUseCase_Factory(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public MarkNotificationAsReadUseCase get() {
    // Nothing is reused across calls: each get returns a new use case, with the repository passed
    // before the error handler.
    return new MarkNotificationAsReadUseCase(notificationRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static MarkNotificationAsReadUseCase_Factory create(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new MarkNotificationAsReadUseCase_Factory(notificationRepositoryProvider, errorHandlerProvider);
  }
}
