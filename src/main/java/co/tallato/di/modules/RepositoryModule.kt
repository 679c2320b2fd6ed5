/*
 * Binds each domain repository interface to its data-layer class. Three shapes recur: a
 * NetworkManager with a remote and a local store, a remote store alone, or a Coroutine service
 * interface used directly with no store between. Nothing here is scoped, so every injection builds
 * a fresh repository and with it fresh stores; what those instances share is only the singletons
 * beneath them: the service proxies, the HTTP client, the database helpers and Gson.
 */
package co.tallato.di.modules

import android.content.Context
import co.tallato.data.authentication.AuthenticationRepositoryImpl
import co.tallato.data.authentication.remote.AuthenticationRemoteEntityStore
import co.tallato.data.delete_account.DeleteAccountRepositoryImpl
import co.tallato.data.net.CoroutineAccountApi
import co.tallato.data.fare_capping.FareCappingRepositoryImpl
import co.tallato.data.fare_medium.FareMediumRepositoryImpl
import co.tallato.data.gtfs.GTFSRepositoryImpl
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStore
import co.tallato.data.fare_medium.remote.FareMediumRemoteEntityStore
import co.tallato.data.manage.ManageRepositoryImpl
import co.tallato.data.manage.remote.ManageRemoteEntityStore
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.newStoreFilters.NewFiltersRepositoryImpl
import co.tallato.data.newStoreFilters.local.NewFiltersLocalEntityStore
import co.tallato.data.newStoreFilters.remote.NewFiltersRemoteEntityStore
import co.tallato.data.native_app_support.NativeAppSupportRepositoryImpl
import co.tallato.data.native_app_support.remote.NativeAppSupportRemoteEntityStore
import co.tallato.data.notification_settings.NotificationSettingsRepositoryImpl
import co.tallato.data.notification_settings.remote.NotificationSettingsRemoteEntityStore
import co.tallato.data.notification.NotificationRepositoryImpl
import co.tallato.data.notification.local.NotificationLocalEntityStore
import co.tallato.data.notification.remote.NotificationRemoteEntityStore
import co.tallato.data.passes.CreditPassRepositoryImpl
import co.tallato.data.passes.PassesRepositoryImpl
import co.tallato.data.passes.ResendReceiptRepositoryImpl
import co.tallato.data.passes.SendPassRepositoryImpl
import co.tallato.data.passes.TicketHistoryRepositoryImpl
import co.tallato.data.passes.TransferPassRepositoryImpl
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.data.payments.PaymentsRepositoryImpl
import co.tallato.data.payments.local.PaymentsLocalEntityStore
import co.tallato.data.payments.remote.PaymentsRemoteEntityStore
import co.tallato.data.purchase_history.OrderHistoryRepositoryImpl
import co.tallato.data.securityquestions.SecurityQuestionRepositoryImpl
import co.tallato.data.securityquestions.remote.SecurityQuestionRemoteEntityStore
import co.tallato.data.subscriptions.SubscriptionsRepositoryImpl
import co.tallato.data.userphoto.UserPhotoRepositoryImpl
import co.tallato.data.userphoto.local.UserPhotoLocalEntityStore
import co.tallato.data.userphoto.remote.UserPhotoRemoteEntityStore
import co.tallato.data.voucher_redeem.VoucherRedeemRepositoryImpl
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.CreditPassRepository
import co.tallato.domain.repository.DeleteAccountRepository
import co.tallato.domain.repository.FareCappingRepository
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.domain.repository.GTFSRepository
import co.tallato.domain.repository.ManageRepository
import co.tallato.domain.repository.NativeAppSupportRepository
import co.tallato.domain.repository.NotificationRepository
import co.tallato.domain.repository.NotificationSettingsRepository
import co.tallato.domain.repository.OrderHistoryRepository
import co.tallato.domain.repository.PassesRepository
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.domain.repository.ResendReceiptRepository
import co.tallato.domain.repository.SecurityQuestionRepository
import co.tallato.domain.repository.SendPassRepository
import co.tallato.domain.repository.StoreFiltersRepository
import co.tallato.domain.repository.SubscriptionsRepository
import co.tallato.domain.repository.TicketHistoryRepository
import co.tallato.domain.repository.TransferPassRepository
import co.tallato.domain.repository.UserPhotoRepository
import co.tallato.data.product.ProductRepositoryImpl
import co.tallato.domain.repository.ProductRepository
import co.tallato.domain.repository.VoucherRedeemRepository
import dagger.Module
import dagger.Provides

@Module
class RepositoryModule {

    /**
     * Remote store only; no local store takes part in authentication here.
     */
    @Provides
    fun provideAuthenticationRepository(remoteStore: AuthenticationRemoteEntityStore): AuthenticationRepository =
        AuthenticationRepositoryImpl(remoteStore)

    /**
     * Skips the store layer and holds the singleton CoroutineAccountApi proxy from ApiModule.
     */
    @Provides
    fun provideDeleteAccountRepository(api: CoroutineAccountApi): DeleteAccountRepository = DeleteAccountRepositoryImpl(api)

    /**
     * NetworkManager is resolved from the graph; the local and remote stores were both given the
     * same default SharedPreferences, so they work on one preferences file.
     */
    @Provides
    fun provideFareMediumRepository(
        networkManager: NetworkManager,
        remoteStore: FareMediumRemoteEntityStore,
        localStore: FareMediumLocalEntityStore
    ): FareMediumRepository = FareMediumRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * The local store here is the member-less anonymous object from LocalEntityStoreModule, so any
     * call the repository makes on it runs interface defaults.
     */
    @Provides
    fun providePaymentsRepository(
        networkManager: NetworkManager,
        remoteStore: PaymentsRemoteEntityStore,
        localStore: PaymentsLocalEntityStore
    ): PaymentsRepository = PaymentsRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * The interface and class names differ: StoreFiltersRepository is served by
     * NewFiltersRepositoryImpl, whose local store is again the empty anonymous object.
     */
    @Provides
    fun provideStoreFiltersRepository(
        networkManager: NetworkManager,
        remoteStore: NewFiltersRemoteEntityStore,
        localStore: NewFiltersLocalEntityStore
    ): StoreFiltersRepository = NewFiltersRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * The local store wraps the singleton NotificationDbHelper, so every
     * NotificationRepositoryImpl built here reaches notifications through one helper.
     */
    @Provides
    fun provideNotificationRepository(
        networkManager: NetworkManager,
        remoteStore: NotificationRemoteEntityStore,
        localStore: NotificationLocalEntityStore
    ): NotificationRepository = NotificationRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Likewise, each user-photo repository reaches the singleton UserPhotoDbHelper through a fresh
     * local store.
     */
    @Provides
    fun provideUserPhotoRepository(
        networkManager: NetworkManager,
        remoteStore: UserPhotoRemoteEntityStore,
        localStore: UserPhotoLocalEntityStore
    ): UserPhotoRepository = UserPhotoRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Remote only, matching the remote-only store.
     */
    @Provides
    fun provideNotificationSettingsRepository(remoteStore: NotificationSettingsRemoteEntityStore): NotificationSettingsRepository =
        NotificationSettingsRepositoryImpl(remoteStore)

    /**
     * Remote only as well.
     */
    @Provides
    fun provideNativeAppSupportRepository(remoteStore: NativeAppSupportRemoteEntityStore): NativeAppSupportRepository =
        NativeAppSupportRepositoryImpl(remoteStore)

    /**
     * Six providers here take the same store types; since stores are unscoped, each repository
     * gets its own PassesRemoteEntityStoreImpl and PassesLocalEntityStoreImpl rather than a shared
     * pair.
     */
    @Provides
    fun providePassesRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): PassesRepository = PassesRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Same three dependencies as PassesRepository; UiModule's TransferPassUseCaseV1 reads
     * PassesRepository, not this one.
     */
    @Provides
    fun provideTransferPassRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): TransferPassRepository = TransferPassRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Read by SendPassUseCase in UiModule.
     */
    @Provides
    fun provideSendPassRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): SendPassRepository = SendPassRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Read by CreditPassUseCase in UiModule.
     */
    @Provides
    fun provideCreditPassRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): CreditPassRepository = CreditPassRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Read by TicketHistoryUseCase in UiModule.
     */
    @Provides
    fun provideTicketHistoryRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): TicketHistoryRepository = TicketHistoryRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Read by ResendReceiptUseCase in UiModule; its stores are the passes stores too.
     */
    @Provides
    fun provideResendReceiptRepository(
        networkManager: NetworkManager,
        remoteStore: PassesRemoteEntityStore,
        localStore: PassesLocalEntityStore
    ): ResendReceiptRepository = ResendReceiptRepositoryImpl(networkManager, remoteStore, localStore)

    /**
     * Remote only; that store is the one that talks to both services.
     */
    @Provides
    fun provideSecurityQuestionRepository(remoteStore: SecurityQuestionRemoteEntityStore): SecurityQuestionRepository =
        SecurityQuestionRepositoryImpl(remoteStore)

    /**
     * Remote only; UiModule builds the card, autoload and U-Pass use cases on it.
     */
    @Provides
    fun provideManageRepository(remoteStore: ManageRemoteEntityStore): ManageRepository =
        ManageRepositoryImpl(remoteStore)

    // checkout: orders and accepted payments go straight to the server
    @Provides
    fun provideProductRepository(api: CoroutineOvertureApi): ProductRepository = ProductRepositoryImpl(api)
    // ---- voucher redeem, subscriptions and the purchase history ----

    @Provides
    fun provideVoucherRedeemRepository(api: CoroutineOvertureApi): VoucherRedeemRepository = VoucherRedeemRepositoryImpl(api)

    /**
     * Service-direct like the product repository: the singleton Coroutine proxy is its only
     * dependency.
     */
    @Provides
    fun provideSubscriptionsRepository(api: CoroutineOvertureApi): SubscriptionsRepository = SubscriptionsRepositoryImpl(api)

    /**
     * Also service-direct.
     */
    @Provides
    fun provideOrderHistoryRepository(api: CoroutineOvertureApi): OrderHistoryRepository = OrderHistoryRepositoryImpl(api)
    /**
     * Also service-direct.
     */
    @Provides
    fun provideFareCappingRepository(api: CoroutineOvertureApi): FareCappingRepository = FareCappingRepositoryImpl(api)
    /**
     * Besides the proxy it gets a Context, which AppModule binds to the Application, so the
     * repository never holds an Activity.
     */
    @Provides
    fun provideGTFSRepository(context: Context, api: CoroutineOvertureApi): GTFSRepository = GTFSRepositoryImpl(context, api)
}
