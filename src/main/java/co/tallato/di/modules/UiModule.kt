/*
 * Builds use cases and the view models and adapters that wrap them. Two kinds of use case meet
 * here: those built from a repository, two schedulers and the Application, and those built from a
 * repository and an ErrorHandler. Nothing is scoped, so each injection creates new objects, and a
 * view model gets use cases of its own; use cases created inline inside a provider cannot be
 * replaced through the graph. Some view models receive their use cases as properties assigned
 * after construction.
 */
package co.tallato.di.modules

import co.tallato.card_history.CardHistoryAdapter
import co.tallato.card_history.CardHistoryViewModel
import co.tallato.domain.interactor.manage.CreateVirtualCardUseCase
import co.tallato.domain.interactor.manage.FareMediaCategoriesUseCase
import co.tallato.domain.interactor.manage.GetInstitutionListUseCase
import co.tallato.domain.interactor.manage.VerifyUPassEligibilityUseCase
import co.tallato.domain.interactor.fare_medium.FareMediumDeepLinkPassActivationUseCase
import co.tallato.domain.interactor.fare_medium.GetFareMediumContents
import co.tallato.manage.available_passes.AvailablePassesViewModel
import co.tallato.manage.upass.UPassValidationViewModel
import co.tallato.domain.interactor.manage.LinkExistingCardUseCase
import co.tallato.domain.interactor.manage.TransactionsUseCase
import co.tallato.domain.interactor.purchase_history.OrderHistoryUseCase
import co.tallato.domain.interactor.subscriptions.CancelSubscriptionsUseCase
import co.tallato.domain.interactor.subscriptions.SubscriptionsUseCase
import co.tallato.domain.repository.ManageRepository
import co.tallato.domain.interactor.unattach_pass.AttachPassesUseCase
import co.tallato.domain.interactor.unattach_pass.GetUnattachedPassesUseCase
import co.tallato.manage.transfer_pass.TransferPassViewModel
import co.tallato.manage.unattach_passes.FareMediumListToAttachPassViewModel
import co.tallato.manage.unattach_passes.UnAttachedPassListViewModel
import android.app.Application
import co.tallato.authentication.account_management.AccountManagementViewModel
import co.tallato.authentication.delete_account.TransferFundAdapter
import co.tallato.authentication.forgot_password.ForgotPasswordViewModel
import co.tallato.authentication.mfa.MultiFactorAuthenticationViewModel
import co.tallato.authentication.sign_up.SignUpViewModel
import co.tallato.authentication.signin.SignInViewModel
import co.tallato.domain.interactor.authentication.ChangePasswordUseCase
import co.tallato.domain.interactor.autoload.AutoLoadConfigurationUseCase
import co.tallato.domain.interactor.autoload.DeleteAutoloadUseCase
import co.tallato.domain.interactor.autoload.GetAutoloadUseCase
import co.tallato.domain.interactor.autoload.SaveAutoloadUseCase
import co.tallato.domain.interactor.autoload.UpdateAutoloadUseCase
import co.tallato.domain.interactor.authentication.DeleteAccountUseCase
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.GetUser
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.authentication.ResendVerificationEmailUseCase
import co.tallato.domain.interactor.authentication.ResetPasswordUseCase
import co.tallato.domain.interactor.authentication.UpdateElertsTokenUseCase
import co.tallato.domain.interactor.authentication.SubmitVoucherCode
import co.tallato.domain.interactor.authentication.UpdateUser
import co.tallato.domain.interactor.credit_pass.CreditPassUseCase
import co.tallato.domain.interactor.delete_account.OrganizationListUseCase
import co.tallato.domain.interactor.authentication.mfa.MFAGetConfigUseCase
import co.tallato.domain.interactor.authentication.mfa.MFAResendCodeUseCase
import co.tallato.domain.interactor.authentication.mfa.MFASetupUseCase
import co.tallato.domain.interactor.authentication.mfa.MFASignInUseCase
import co.tallato.domain.interactor.authentication.mfa.MFAValidatePINUseCase
import co.tallato.domain.interactor.fare_medium.GetAllVirtualCardsUseCase
import co.tallato.domain.interactor.fare_medium.TransferVirtualCardUseCase
import co.tallato.domain.interactor.passes.TransferPassUseCaseV1
import co.tallato.domain.interactor.payments.AddPayPalAccountUseCase
import co.tallato.domain.interactor.payments.AddPaymentMethodV2UseCase
import co.tallato.domain.interactor.payments.CreateWalletUseCase
import co.tallato.domain.interactor.payments.DeleteAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.DeletePayPalAccountUseCase
import co.tallato.domain.interactor.payments.DeletePaymentMethodUseCase
import co.tallato.domain.interactor.payments.GetAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.GetPaymentMethodsUseCase
import co.tallato.domain.interactor.payments.GetWalletLoadMoneyConfigUseCase
import co.tallato.domain.interactor.payments.SetAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.UpdateAutoLoadForWalletUseCase
import co.tallato.domain.interactor.native_app_support.NativeAppSupportUseCase
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.interactor.notification_settings.GetNotificationSettingsUseCase
import co.tallato.domain.interactor.notification_settings.UpdateNotificationPermissionsUseCase
import co.tallato.domain.interactor.product.order.paypal.GetPayPalTokenUseCase
import co.tallato.domain.interactor.product.send_pass.SendPassUseCase
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCase
import co.tallato.domain.interactor.schedules.GetAgenciesUseCase
import co.tallato.domain.interactor.schedules.GetDestinationStops
import co.tallato.domain.interactor.schedules.GetOriginStops
import co.tallato.domain.interactor.schedules.GetSchedules
import co.tallato.domain.interactor.rewards.VelociaLoginUseCase
import co.tallato.domain.interactor.securityquestions.GetAllSecurityQuestionUseCase
import co.tallato.domain.interactor.securityquestions.UpdateSecurityQuestionUseCase
import co.tallato.domain.interactor.securityquestions.UserSecurityQuestionUseCase
import co.tallato.domain.repository.OrderHistoryRepository
import co.tallato.domain.repository.SubscriptionsRepository
import co.tallato.receipt.ReceiptViewModel
import co.tallato.rewards.velocia.VelociaRewardsViewModel
import co.tallato.domain.interactor.ticket_history.TicketHistoryUseCase
import co.tallato.domain.interactor.userphoto.GetUserPhoto
import co.tallato.domain.interactor.userphoto.SetUserPhoto
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.CreditPassRepository
import co.tallato.domain.repository.DeleteAccountRepository
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.domain.repository.GTFSRepository
import co.tallato.domain.repository.NativeAppSupportRepository
import co.tallato.domain.repository.NotificationSettingsRepository
import co.tallato.domain.repository.PassesRepository
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.domain.repository.ResendReceiptRepository
import co.tallato.domain.repository.SendPassRepository
import co.tallato.domain.repository.TicketHistoryRepository
import co.tallato.domain.repository.UserPhotoRepository
import co.tallato.helpers.ConfHelper
import co.tallato.nativeappsupport.NativeAppSupportViewModel
import co.tallato.notification_settings.NotificationSettingsViewModel
import co.tallato.payment_methods.PaymentMethodsPresenter
import co.tallato.payment_methods.Payments
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.data.userAccount.UserAccountRepository
import co.tallato.securityquestion.settings.SecurityQuestionSettingViewModel
import co.tallato.securityquestion.signup.SecurityQuestionSignUpViewModel
import co.tallato.userphoto.AccountPhotoViewModel
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import co.tallato.domain.interactor.product.GetAcceptedPaymentMethodsUseCase
import co.tallato.domain.interactor.product.order.ApplyPromoCodeUseCase
import co.tallato.domain.interactor.product.order.CreateOrderUseCase
import co.tallato.domain.interactor.product.order.MakePaymentUseCase
import co.tallato.domain.interactor.product.order.card.CardPurchaseUseCase
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.network_impl.BMNetwork
import co.tallato.shopping_cart.GooglePayUtil
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * What the screens' view models take: the error handler of the coroutine use cases, and the Rx use
 * cases, which run their work on the io scheduler and deliver on the main thread; and the view
 * models whose classes have no @Inject constructor.
 */
@Module
class UiModule {

    /**
     * Binds the interface to BmErrorHandler as resolved from the graph, so use cases asking for
     * ErrorHandler and those given BmErrorHandler directly get the same class; whether they share
     * one instance depends on BmErrorHandler's own scope.
     */
    @Provides
    fun provideErrorHandler(handler: BmErrorHandler): ErrorHandler = handler

    /**
     * Argument order is repository, io scheduler, main-thread scheduler, Application; every
     * scheduler-based provider below keeps it, and swapping the two schedulers would still
     * compile, since both are Scheduler.
     */
    @Provides
    fun provideChangePasswordUseCase(repository: AuthenticationRepository, application: Application): ChangePasswordUseCase =
        ChangePasswordUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * This is the authentication DeleteAccountUseCase; a different class with the same simple
     * name, from delete_account, is provided further down under its full name.
     */
    @Provides
    fun provideDeleteAccountUseCase(repository: AuthenticationRepository, application: Application): DeleteAccountUseCase =
        DeleteAccountUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Also consumed by AccountManagementViewModel below, which obtains a fresh instance through
     * this provider.
     */
    @Provides
    fun provideGetUser(repository: AuthenticationRepository, application: Application): GetUser =
        GetUser(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * SubmitVoucherCode goes through AuthenticationRepository, not through the
     * VoucherRedeemRepository bound in RepositoryModule.
     */
    @Provides
    fun provideSubmitVoucherCode(repository: AuthenticationRepository, application: Application): SubmitVoucherCode =
        SubmitVoucherCode(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Also feeds AccountManagementViewModel; the Application passed last is the one AppModule was
     * constructed with.
     */
    @Provides
    fun provideUpdateUser(repository: AuthenticationRepository, application: Application): UpdateUser =
        UpdateUser(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * FareMediumRepository is unscoped, so this use case wraps a FareMediumRepositoryImpl of its
     * own.
     */
    @Provides
    fun provideGetAllVirtualCardsUseCase(repository: FareMediumRepository, application: Application): GetAllVirtualCardsUseCase =
        GetAllVirtualCardsUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Same repository binding as the card list above, again a separate instance.
     */
    @Provides
    fun provideTransferVirtualCardUseCase(repository: FareMediumRepository, application: Application): TransferVirtualCardUseCase =
        TransferVirtualCardUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Reads PassesRepository, not the TransferPassRepository from RepositoryModule, and not the
     * FareMediumRepository that TransferPassViewModel at the end of this module uses.
     */
    @Provides
    fun provideTransferPassUseCaseV1(repository: PassesRepository, application: Application): TransferPassUseCaseV1 =
        TransferPassUseCaseV1(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Built on SendPassRepository, whose stores are the passes stores.
     */
    @Provides
    fun provideSendPassUseCase(repository: SendPassRepository, application: Application): SendPassUseCase =
        SendPassUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Built on CreditPassRepository, again over the passes stores.
     */
    @Provides
    fun provideCreditPassUseCase(repository: CreditPassRepository, application: Application): CreditPassUseCase =
        CreditPassUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * The wallet and payment-method use cases from here through UpdateAutoLoadForWalletUseCase all
     * read PaymentsRepository, whose local store is the member-less object.
     */
    @Provides
    fun provideAddPayPalAccountUseCase(repository: PaymentsRepository, application: Application): AddPayPalAccountUseCase =
        AddPayPalAccountUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideAddPaymentMethodV2UseCase(repository: PaymentsRepository, application: Application): AddPaymentMethodV2UseCase =
        AddPaymentMethodV2UseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Same PaymentsRepository binding, a new repository per use case.
     */
    @Provides
    fun provideCreateWalletUseCase(repository: PaymentsRepository, application: Application): CreateWalletUseCase =
        CreateWalletUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideDeleteAutoLoadForWalletUseCase(repository: PaymentsRepository, application: Application): DeleteAutoLoadForWalletUseCase =
        DeleteAutoLoadForWalletUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideDeletePayPalAccountUseCase(repository: PaymentsRepository, application: Application): DeletePayPalAccountUseCase =
        DeletePayPalAccountUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideDeletePaymentMethodUseCase(repository: PaymentsRepository, application: Application): DeletePaymentMethodUseCase =
        DeletePaymentMethodUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * The wallet auto-load group (delete, get, set, update) stays on PaymentsRepository; the
     * autoload group further down reads ManageRepository.
     */
    @Provides
    fun provideGetAutoLoadForWalletUseCase(repository: PaymentsRepository, application: Application): GetAutoLoadForWalletUseCase =
        GetAutoLoadForWalletUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideGetPaymentMethodsUseCase(repository: PaymentsRepository, application: Application): GetPaymentMethodsUseCase =
        GetPaymentMethodsUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideGetWalletLoadMoneyConfigUseCase(repository: PaymentsRepository, application: Application): GetWalletLoadMoneyConfigUseCase =
        GetWalletLoadMoneyConfigUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideSetAutoLoadForWalletUseCase(repository: PaymentsRepository, application: Application): SetAutoLoadForWalletUseCase =
        SetAutoLoadForWalletUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideUpdateAutoLoadForWalletUseCase(repository: PaymentsRepository, application: Application): UpdateAutoLoadForWalletUseCase =
        UpdateAutoLoadForWalletUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * These four autoload use cases read ManageRepository, while the wallet auto-load ones above
     * read PaymentsRepository.
     */
    @Provides
    fun provideGetAutoloadUseCase(repository: ManageRepository, application: Application): GetAutoloadUseCase =
        GetAutoloadUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideSaveAutoloadUseCase(repository: ManageRepository, application: Application): SaveAutoloadUseCase =
        SaveAutoloadUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    @Provides
    fun provideUpdateAutoloadUseCase(repository: ManageRepository, application: Application): UpdateAutoloadUseCase =
        UpdateAutoloadUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Last of the scheduler-based autoload group over ManageRepository.
     */
    @Provides
    fun provideDeleteAutoloadUseCase(repository: ManageRepository, application: Application): DeleteAutoloadUseCase =
        DeleteAutoloadUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * The handler-based kind: no schedulers or Application, only PaymentsRepository and
     * ErrorHandler, so where its work runs is set by its caller.
     */
    @Provides
    fun provideAutoLoadConfigurationUseCase(repository: PaymentsRepository, handler: ErrorHandler): AutoLoadConfigurationUseCase =
        AutoLoadConfigurationUseCase(repository, handler)

    /**
     * Built on TicketHistoryRepository over the passes stores.
     */
    @Provides
    fun provideTicketHistoryUseCase(repository: TicketHistoryRepository, application: Application): TicketHistoryUseCase =
        TicketHistoryUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Built on ResendReceiptRepository over the passes stores.
     */
    @Provides
    fun provideResendReceiptUseCase(repository: ResendReceiptRepository, application: Application): ResendReceiptUseCase =
        ResendReceiptUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * The five MFA use cases are created inline and share one repository instance and one handler
     * from this call; the graph cannot replace any of them, and they must match the view model's
     * constructor positions.
     */
    @Provides
    fun provideMultiFactorAuthenticationViewModel(repository: AuthenticationRepository, handler: BmErrorHandler): MultiFactorAuthenticationViewModel =
        MultiFactorAuthenticationViewModel(MFAGetConfigUseCase(repository, handler), MFASetupUseCase(repository, handler),
            MFAValidatePINUseCase(repository, handler), MFASignInUseCase(repository, handler), MFAResendCodeUseCase(repository, handler))

    /**
     * Handler-based; both the sign-in and sign-up view models below receive an instance from this
     * provider.
     */
    @Provides
    fun provideUpdateElertsTokenUseCase(repository: AuthenticationRepository, handler: ErrorHandler): UpdateElertsTokenUseCase =
        UpdateElertsTokenUseCase(repository, handler)

    // cards (fare media): create, link, history
    @Provides
    fun provideFareMediaCategoriesUseCase(repository: ManageRepository, handler: ErrorHandler): FareMediaCategoriesUseCase =
        FareMediaCategoriesUseCase(repository, handler)

    /**
     * Shares ManageRepository with the categories use case but gets its own repository instance.
     */
    @Provides
    fun provideCreateVirtualCardUseCase(repository: ManageRepository, handler: ErrorHandler): CreateVirtualCardUseCase =
        CreateVirtualCardUseCase(repository, handler)

    /**
     * Handler-based over ManageRepository like the two above.
     */
    @Provides
    fun provideLinkExistingCardUseCase(repository: ManageRepository, handler: ErrorHandler): LinkExistingCardUseCase =
        LinkExistingCardUseCase(repository, handler)

    /**
     * A new adapter for each injection, holding the ConfHelper that reads the Conf from
     * ConfigModule.
     */
    @Provides
    fun provideCardHistoryAdapter(confHelper: ConfHelper): CardHistoryAdapter = CardHistoryAdapter(confHelper)

    /**
     * TransactionsUseCase is built inline, so the view model always gets it over ManageRepository
     * and this handler.
     */
    @Provides
    fun provideCardHistoryViewModel(repository: ManageRepository, handler: ErrorHandler): CardHistoryViewModel =
        CardHistoryViewModel(TransactionsUseCase(repository, handler))

    // a card's available passes and U-Pass
    @Provides
    fun provideAvailablePassesViewModel(repository: FareMediumRepository, application: Application,
                                        confHelper: ConfHelper): AvailablePassesViewModel =
        AvailablePassesViewModel(confHelper).apply {
            // Assigned inside apply, after AvailablePassesViewModel's constructor and init blocks
            // have run, so those cannot read this property; both use cases share the one
            // repository instance of this call.
            fareMediumContentUseCase = GetFareMediumContents(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)
            fareMediumDeepLinkPassActivationUseCase =
                FareMediumDeepLinkPassActivationUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)
        }

    /**
     * Both use cases take BmErrorHandler itself rather than the ErrorHandler interface, and share
     * one repository.
     */
    @Provides
    fun provideUPassValidationViewModel(repository: ManageRepository, handler: BmErrorHandler): UPassValidationViewModel =
        UPassValidationViewModel(GetInstitutionListUseCase(repository, handler), VerifyUPassEligibilityUseCase(repository, handler))

    /**
     * Dagger resolves each parameter from the graph; GetNotificationsUseCase,
     * ResendVerificationEmailUseCase and GetOAuthTokenUseCase arrive ready-made rather than being
     * assembled here, and UpdateElertsTokenUseCase comes from the provider above.
     */
    @Provides
    fun provideSignInViewModel(
        getNotificationsUseCase: GetNotificationsUseCase,
        resendVerificationEmailUseCase: ResendVerificationEmailUseCase,
        oAuthTokenUseCase: GetOAuthTokenUseCase,
        identifiersRepository: IdentifiersRepository,
        userAccountRepository: UserAccountRepository,
        confHelper: ConfHelper,
        gson: Gson,
        updateElertsTokenUseCase: UpdateElertsTokenUseCase
    ): SignInViewModel = SignInViewModel(getNotificationsUseCase, resendVerificationEmailUseCase, oAuthTokenUseCase,
        identifiersRepository, userAccountRepository, confHelper, gson, updateElertsTokenUseCase)

    /**
     * Similar dependencies to sign-in but in a different constructor order; arguments are
     * positional, so any change must follow SignUpViewModel's parameter list.
     */
    @Provides
    fun provideSignUpViewModel(
        resendVerificationEmailUseCase: ResendVerificationEmailUseCase,
        registerNewUserUseCase: RegisterNewUserUseCase,
        getOAuthTokenUseCase: GetOAuthTokenUseCase,
        confHelper: ConfHelper,
        userAccountRepository: UserAccountRepository,
        gson: Gson,
        identifiersRepository: IdentifiersRepository,
        updateElertsTokenUseCase: UpdateElertsTokenUseCase
    ): SignUpViewModel = SignUpViewModel(resendVerificationEmailUseCase, registerNewUserUseCase, getOAuthTokenUseCase,
        confHelper, userAccountRepository, gson, identifiersRepository, updateElertsTokenUseCase)

    /**
     * ResetPasswordUseCase is resolved from the graph, not built here.
     */
    @Provides
    fun provideForgotPasswordViewModel(resetPasswordUseCase: ResetPasswordUseCase, confHelper: ConfHelper): ForgotPasswordViewModel =
        ForgotPasswordViewModel(resetPasswordUseCase, confHelper)

    /**
     * The login use case is created inline over AuthenticationRepository with BmErrorHandler.
     */
    @Provides
    fun provideVelociaRewardsViewModel(repository: AuthenticationRepository, handler: BmErrorHandler): VelociaRewardsViewModel =
        VelociaRewardsViewModel(VelociaLoginUseCase(repository, handler))

    /**
     * Takes the shared question list use case; the settings view model below takes the same type
     * but its own instance.
     */
    @Provides
    fun provideSecurityQuestionSignUpViewModel(getAllSecurityQuestionUseCase: GetAllSecurityQuestionUseCase,
                                               confHelper: ConfHelper): SecurityQuestionSignUpViewModel =
        SecurityQuestionSignUpViewModel(getAllSecurityQuestionUseCase, confHelper)

    /**
     * Three use cases and ConfHelper, passed in the view model's constructor order.
     */
    @Provides
    fun provideSecurityQuestionSettingViewModel(userSecurityQuestionUseCase: UserSecurityQuestionUseCase,
                                                getAllSecurityQuestionUseCase: GetAllSecurityQuestionUseCase,
                                                updateSecurityQuestionUseCase: UpdateSecurityQuestionUseCase,
                                                confHelper: ConfHelper): SecurityQuestionSettingViewModel =
        SecurityQuestionSettingViewModel(userSecurityQuestionUseCase, getAllSecurityQuestionUseCase,
            updateSecurityQuestionUseCase, confHelper)

    /**
     * UpdateUser and GetUser arrive through the providers above, so each carries the io and
     * main-thread schedulers.
     */
    @Provides
    fun provideAccountManagementViewModel(confHelper: ConfHelper, updateUser: UpdateUser, getUser: GetUser, gson: Gson): AccountManagementViewModel =
        AccountManagementViewModel(confHelper, updateUser, getUser, gson)

    /**
     * Written with its full package because the imported DeleteAccountUseCase names the
     * authentication class; this one reads DeleteAccountRepository, which holds
     * CoroutineAccountApi directly.
     */
    @Provides
    fun provideAccountDeleteUseCase(repository: DeleteAccountRepository, handler: ErrorHandler): co.tallato.domain.interactor.delete_account.DeleteAccountUseCase =
        co.tallato.domain.interactor.delete_account.DeleteAccountUseCase(repository, handler)

    /**
     * Shares DeleteAccountRepository's binding with the delete use case but gets a separate
     * repository.
     */
    @Provides
    fun provideOrganizationListUseCase(repository: DeleteAccountRepository, handler: ErrorHandler): OrganizationListUseCase =
        OrganizationListUseCase(repository, handler)

    /**
     * A new adapter per injection, given ConfHelper like the card history adapter.
     */
    @Provides
    fun provideTransferFundAdapter(confHelper: ConfHelper): TransferFundAdapter = TransferFundAdapter(confHelper)

    /**
     * GetUserPhoto and SetUserPhoto share the one repository and handler passed to this call.
     */
    @Provides
    fun provideAccountPhotoViewModel(repository: UserPhotoRepository, handler: ErrorHandler): AccountPhotoViewModel =
        AccountPhotoViewModel(GetUserPhoto(repository, handler), SetUserPhoto(repository, handler))

    @Provides
    fun provideNotificationSettingsViewModel(repository: NotificationSettingsRepository, handler: ErrorHandler): NotificationSettingsViewModel =
        NotificationSettingsViewModel().apply {
            // Set in apply once NotificationSettingsViewModel's no-argument constructor has
            // returned, so its init cannot see these; both use cases share one repository and
            // handler.
            getNotificationSettingsUseCaseUseCase = GetNotificationSettingsUseCase(repository, handler)
            updateNotificationPermissionsUseCase = UpdateNotificationPermissionsUseCase(repository, handler)
        }

    @Provides
    fun provideNativeAppSupportViewModel(repository: NativeAppSupportRepository, handler: ErrorHandler,
                                         confHelper: ConfHelper): NativeAppSupportViewModel =
        NativeAppSupportViewModel().apply {
            nativeAppSupportUseCase = NativeAppSupportUseCase(repository, handler)
            // this. is needed: inside apply the parameter confHelper shadows the property, so
            // without it the line would assign to the read-only parameter and fail to compile.
            this.confHelper = confHelper
        }

    /** The payment methods screen's presenter (it injects itself). */
    @Provides
    fun providePaymentsPresenter(): Payments.Presenter = PaymentMethodsPresenter()

    /**
     * The PayPal token is fetched through ProductRepository, the service-direct repository.
     */
    @Provides
    fun provideGetPayPalTokenUseCase(repository: ProductRepository, application: Application): GetPayPalTokenUseCase =
        GetPayPalTokenUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    // checkout: the order use cases, and Google Pay
    @Provides
    fun provideGetAcceptedPaymentMethodsUseCase(repository: ProductRepository, application: Application): GetAcceptedPaymentMethodsUseCase =
        GetAcceptedPaymentMethodsUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Also requested by CardPurchaseUseCase below, which gets an instance of its own from this
     * provider.
     */
    @Provides
    fun provideCreateOrderUseCase(repository: ProductRepository, application: Application): CreateOrderUseCase =
        CreateOrderUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Scheduler-based over ProductRepository like the order use cases.
     */
    @Provides
    fun provideApplyPromoCodeUseCase(repository: ProductRepository, application: Application): ApplyPromoCodeUseCase =
        ApplyPromoCodeUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Also requested by CardPurchaseUseCase below.
     */
    @Provides
    fun provideMakePaymentUseCase(repository: ProductRepository, application: Application): MakePaymentUseCase =
        MakePaymentUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Composes the order and payment use cases above with BMNetwork; the three objects wrap
     * separate ProductRepositoryImpl instances, since the repository is unscoped and each provider
     * call resolves its own.
     */
    @Provides
    fun provideCardPurchaseUseCase(repository: ProductRepository, application: Application, createOrderUseCase: CreateOrderUseCase,
                                   makePaymentUseCase: MakePaymentUseCase, bmNetwork: BMNetwork): CardPurchaseUseCase =
        CardPurchaseUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application, createOrderUseCase,
            makePaymentUseCase, bmNetwork)

    /**
     * A plain new instance each time it is injected.
     */
    @Provides
    fun provideGooglePayUtil(): GooglePayUtil = GooglePayUtil()
    // ---- subscriptions, the purchase history and the receipt ----

    @Provides
    fun provideSubscriptionsUseCase(repository: SubscriptionsRepository, application: Application): SubscriptionsUseCase =
        SubscriptionsUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Subscription listing and cancelling both read SubscriptionsRepository, which is built on the
     * Coroutine service interface even though these use cases take schedulers.
     */
    @Provides
    fun provideCancelSubscriptionsUseCase(repository: SubscriptionsRepository, application: Application): CancelSubscriptionsUseCase =
        CancelSubscriptionsUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /**
     * Scheduler-based over OrderHistoryRepository, itself service-direct.
     */
    @Provides
    fun provideOrderHistoryUseCase(repository: OrderHistoryRepository, application: Application): OrderHistoryUseCase =
        OrderHistoryUseCase(repository, Schedulers.io(), AndroidSchedulers.mainThread(), application)

    /** The receipt's view model injects its own use case. */
    @Provides
    fun provideReceiptViewModel(): ReceiptViewModel = ReceiptViewModel()
    /**
     * The schedule use cases each get their own GTFSRepositoryImpl, built with the Application as
     * its Context.
     */
    @Provides
    fun provideGetAgenciesUseCase(repository: GTFSRepository, handler: ErrorHandler): GetAgenciesUseCase =
        GetAgenciesUseCase(repository, handler)

    /**
     * Handler-based over GTFSRepository like the agencies use case.
     */
    @Provides
    fun provideGetOriginStops(repository: GTFSRepository, handler: ErrorHandler): GetOriginStops = GetOriginStops(repository, handler)

    /**
     * Same wiring as the origin stops.
     */
    @Provides
    fun provideGetDestinationStops(repository: GTFSRepository, handler: ErrorHandler): GetDestinationStops =
        GetDestinationStops(repository, handler)

    /**
     * Same wiring, for schedules.
     */
    @Provides
    fun provideGetSchedules(repository: GTFSRepository, handler: ErrorHandler): GetSchedules = GetSchedules(repository, handler)

    // unattached passes put on a card, and a pass moved from one card to another
    @Provides
    fun provideUnAttachedPassListViewModel(repository: PassesRepository, handler: ErrorHandler): UnAttachedPassListViewModel =
        UnAttachedPassListViewModel(GetUnattachedPassesUseCase(repository, handler))

    /**
     * The view model takes FareMediumRepository itself next to an inline AttachPassesUseCase over
     * PassesRepository, and both share this call's handler.
     */
    @Provides
    fun provideFareMediumListToAttachPassViewModel(fareMediumRepository: FareMediumRepository, passesRepository: PassesRepository,
                                                   handler: ErrorHandler): FareMediumListToAttachPassViewModel =
        FareMediumListToAttachPassViewModel(fareMediumRepository, AttachPassesUseCase(passesRepository, handler))

    /**
     * No use case in between: the view model gets FareMediumRepository and the handler directly.
     */
    @Provides
    fun provideTransferPassViewModel(repository: FareMediumRepository, handler: ErrorHandler): TransferPassViewModel =
        TransferPassViewModel(repository, handler)
}
