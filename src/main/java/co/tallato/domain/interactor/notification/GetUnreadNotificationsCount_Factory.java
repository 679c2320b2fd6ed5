/*
 * Builds GetUnreadNotificationsCount for Dagger from four providers: a NotificationRepository, two
 * RxJava Schedulers and the Android Application. The constructor and create only store the
 * providers. get resolves each one and passes the values to the constructor in a fixed order.
 */
package co.tallato.domain.interactor.notification;

import android.app.Application;

import co.tallato.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetUnreadNotificationsCount_Factory implements Factory<GetUnreadNotificationsCount> {
  private final Provider<NotificationRepository> notificationRepositoryProvider;

  /**
   * Both scheduler fields have the same type, Provider<Scheduler>, so swapping the subscribe and
   * observe providers here, in create or in get would still compile. It would, however, hand the
   * use case each scheduler in the other's role.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetUnreadNotificationsCount_Factory(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GetUnreadNotificationsCount get() {
    // Each call builds a new instance.
    return new GetUnreadNotificationsCount(notificationRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static GetUnreadNotificationsCount_Factory create(
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new GetUnreadNotificationsCount_Factory(notificationRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
