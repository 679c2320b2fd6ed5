/*
 * Provides GetNotificationsUseCase to Dagger by resolving a NotificationRepository and an
 * ErrorHandler from two providers and passing them to the use case constructor. The providers are
 * kept as received from the constructor or create and are read only within get.
 */
package co.tallato.domain.interactor.notification;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetNotificationsUseCase_Factory implements Factory<GetNotificationsUseCase> {
  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetNotificationsUseCase_Factory(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetNotificationsUseCase get() {
    // Each call returns a newly constructed use case, because this factory caches nothing between
    // calls.
    return new GetNotificationsUseCase(notificationRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetNotificationsUseCase_Factory create(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetNotificationsUseCase_Factory(notificationRepositoryProvider, errorHandlerProvider);
  }
}
