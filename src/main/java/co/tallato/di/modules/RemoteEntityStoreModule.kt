/*
 * Builds the stores that talk to the server. Each gets the Application and, for every service it
 * uses, that service's RestApi and Coroutine interfaces; authentication and security questions get
 * both the Account and Overture pairs, the others only Overture, and fare media also
 * SharedPreferences. None is scoped, so each injection builds a new store, yet all of them share
 * the singleton proxies and so the one HTTP client and its token header.
 */
package co.tallato.di.modules

import android.app.Application
import android.content.SharedPreferences
import co.tallato.data.authentication.remote.AuthenticationRemoteEntityStore
import co.tallato.data.authentication.remote.AuthenticationRemoteEntityStoreImpl
import co.tallato.data.fare_medium.remote.FareMediumRemoteEntityStore
import co.tallato.data.fare_medium.remote.FareMediumRemoteEntityStoreImpl
import co.tallato.data.manage.remote.ManageRemoteEntityStore
import co.tallato.data.manage.remote.ManageRemoteEntityStoreImpl
import co.tallato.data.net.AccountRestApi
import co.tallato.data.net.CoroutineAccountApi
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.newStoreFilters.remote.NewFiltersRemoteEntityStore
import co.tallato.data.newStoreFilters.remote.NewFiltersRemoteEntityStoreImpl
import co.tallato.data.native_app_support.remote.NativeAppSupportRemoteEntityStore
import co.tallato.data.native_app_support.remote.NativeAppSupportRemoteEntityStoreImpl
import co.tallato.data.notification_settings.remote.NotificationSettingsRemoteEntityStore
import co.tallato.data.notification_settings.remote.NotificationSettingsRemoteEntityStoreImpl
import co.tallato.data.notification.remote.NotificationRemoteEntityStore
import co.tallato.data.notification.remote.NotificationRemoteEntityStoreImpl
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStoreImpl
import co.tallato.data.payments.remote.PaymentsRemoteEntityStore
import co.tallato.data.payments.remote.PaymentsRemoteEntityStoreImpl
import co.tallato.data.securityquestions.remote.SecurityQuestionRemoteEntityStore
import co.tallato.data.securityquestions.remote.SecurityQuestionRemoteEntityStoreImpl
import co.tallato.data.userphoto.remote.UserPhotoRemoteEntityStore
import co.tallato.data.userphoto.remote.UserPhotoRemoteEntityStoreImpl
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import dagger.Module
import dagger.Provides

@Module
class RemoteEntityStoreModule {

    /**
     * Arguments are positional and this constructor takes the Application third, after the two
     * RestApi interfaces; since every parameter type differs, a misordered call fails to compile
     * instead of miswiring. IdentifiersRepository is resolved from the graph like the rest.
     */
    @Provides
    fun provideAuthenticationRemoteEntityStore(
        accountRestApi: AccountRestApi,
        overtureRestApi: OvertureRestApi,
        application: Application,
        coroutineAccountApi: CoroutineAccountApi,
        coroutineOvertureApi: CoroutineOvertureApi,
        identifiersRepository: IdentifiersRepository
    ): AuthenticationRemoteEntityStore = AuthenticationRemoteEntityStoreImpl(
        accountRestApi, overtureRestApi, application, coroutineAccountApi, coroutineOvertureApi, identifiersRepository)

    /**
     * The only remote store also given SharedPreferences; it receives the same default preferences
     * file as the local fare-medium store, both coming from the AppModule provider.
     */
    @Provides
    fun provideFareMediumRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi,
        sharedPreferences: SharedPreferences
    ): FareMediumRemoteEntityStore =
        FareMediumRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi, sharedPreferences)

    /**
     * The common shape: Application first, then the Overture RestApi and Coroutine interfaces, in
     * that constructor order.
     */
    @Provides
    fun providePaymentsRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): PaymentsRemoteEntityStore = PaymentsRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * Wired like payments; being unscoped, each repository that asks for it gets a separate
     * instance.
     */
    @Provides
    fun provideNewFiltersRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): NewFiltersRemoteEntityStore = NewFiltersRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * Same three dependencies; the local notification store is paired with this one only in
     * RepositoryModule.
     */
    @Provides
    fun provideNotificationRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): NotificationRemoteEntityStore = NotificationRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * Same wiring as notifications, for user photos.
     */
    @Provides
    fun provideUserPhotoRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): UserPhotoRemoteEntityStore = UserPhotoRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * Remote only: its repository in RepositoryModule takes no local store.
     */
    @Provides
    fun provideNotificationSettingsRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): NotificationSettingsRemoteEntityStore = NotificationSettingsRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * Also remote only, with the same three dependencies.
     */
    @Provides
    fun provideNativeAppSupportRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): NativeAppSupportRemoteEntityStore = NativeAppSupportRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * One provider, but RepositoryModule asks for it from six passes-related repositories, each
     * receiving its own instance.
     */
    @Provides
    fun providePassesRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): PassesRemoteEntityStore = PassesRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)

    /**
     * The second store needing both services; unlike authentication, its constructor takes the
     * Application first, then the two RestApi interfaces, then the two Coroutine ones.
     */
    @Provides
    fun provideSecurityQuestionRemoteEntityStore(
        application: Application,
        accountRestApi: AccountRestApi,
        overtureRestApi: OvertureRestApi,
        coroutineAccountApi: CoroutineAccountApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): SecurityQuestionRemoteEntityStore = SecurityQuestionRemoteEntityStoreImpl(
        application, accountRestApi, overtureRestApi, coroutineAccountApi, coroutineOvertureApi)

    /**
     * Overture-only, read by ManageRepositoryImpl and, through it, the card and autoload use cases
     * in UiModule.
     */
    @Provides
    fun provideManageRemoteEntityStore(
        application: Application,
        overtureRestApi: OvertureRestApi,
        coroutineOvertureApi: CoroutineOvertureApi
    ): ManageRemoteEntityStore = ManageRemoteEntityStoreImpl(application, overtureRestApi, coroutineOvertureApi)
}
