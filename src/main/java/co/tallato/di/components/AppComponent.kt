/*
 * Declares the single Dagger graph for the app. It is a singleton-scoped component built from
 * eight modules, and activities, fragments, adapters, view holders, views, helpers and view models
 * get their dependencies from it. It offers two kinds of entry point. Inject methods fill the
 * @Inject members of an object that already exists. No-argument getters and val properties return
 * an object resolved from the graph, newly created on each call unless its binding is scoped.
 * Dagger checks every entry point when the app is built, so each type used here needs a binding in
 * a listed module or an @Inject constructor.
 */
package co.tallato.di.components

import co.tallato.CustomerMobileApp
import co.tallato.MainActivity
import co.tallato.addPaymentMethods.AddPaymentMethodsFragment
import co.tallato.addPaymentMethods.AddPaymentMethodsViewModel
import co.tallato.add_payment_card.AddPaymentCardFragment
import co.tallato.add_payment_card.AddPaymentCardViewModel
import co.tallato.add_wallet.AddWalletFragment
import co.tallato.add_wallet.AddWalletViewModel
import co.tallato.appnotification.NotificationDetailFragmentNew
import co.tallato.appnotification.NotificationFragment
import co.tallato.appnotification.NotificationViewModel
import co.tallato.appnotification.NotificationsAdapter
import co.tallato.authentication.account_management.AccountManagementFragment
import co.tallato.authentication.change_password.ChangePasswordFragment
import co.tallato.authentication.delete_account.DeleteAccountFragment
import co.tallato.authentication.delete_account.InitDeleteAccountFragment
import co.tallato.authentication.forgot_password.ForgotPasswordFragment
import co.tallato.authentication.forgot_password.ForgotPasswordViewModel
import co.tallato.authentication.manage_pin.ManagePinFragment
import co.tallato.authentication.manage_pin.ManagePinViewModel
import co.tallato.authentication.mfa.MFAEnrollmentFragment
import co.tallato.authentication.mfa.MFAStatusFragment
import co.tallato.authentication.mfa.MFATypeSelectionFragment
import co.tallato.authentication.mfa.MFAVerificationFragment
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationViewModel
import co.tallato.authentication.sign_up.SignUpFragment
import co.tallato.authentication.sign_up.SignUpViewModel
import co.tallato.authentication.signin.SignInFragment
import co.tallato.authentication.signin.SignInViewModel
import co.tallato.autoload.AutoloadFragment
import co.tallato.autoload.AutoloadViewModel
import co.tallato.base.BaseFeatureToggleFragment
import co.tallato.base.BaseViewModel
import co.tallato.base.MasterActivity
import co.tallato.base.ToolbarActivity
import co.tallato.buy_tickets.BuyTicketFragment
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.buy_tickets.BuyTicketsViewModel
import co.tallato.buy_tickets.filters.NewStoreFiltersFragment
import co.tallato.buy_tickets.filters.StoreFiltersFragment
import co.tallato.buy_tickets.filters.StoreFiltersViewModel
import co.tallato.card_history.CardHistoryFragment
import co.tallato.card_history.CardHistoryViewModel
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.AppModule
import co.tallato.di.modules.ConfigModule
import co.tallato.di.modules.LocalEntityStoreModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.di.modules.UiModule
import co.tallato.fare_capping.FareCappingFragment
import co.tallato.fare_capping.FareCappingViewModel
import co.tallato.formly.adapter.FormlyAdapter
import co.tallato.formly.adapterdelegates.ButtonAdapterDelegate
import co.tallato.formly.adapterdelegates.DatePickerFragment
import co.tallato.helpers.EmailIntentBuilder
import co.tallato.helpers.RatingAndFeedBackHelper
import co.tallato.incomm.SelectRetailerFragment
import co.tallato.incomm.SelectRetailerViewModel
import co.tallato.incomm.retailer_details.RetailerDetailsFragment
import co.tallato.init_fare_capping.InitFareCappingFragment
import co.tallato.init_fare_capping.InitFareCappingViewModel
import co.tallato.manage.FaresAdapter
import co.tallato.manage.ManageCardActionFragment
import co.tallato.manage.ManageCardsFragment
import co.tallato.manage.available_passes.AvailablePassesFragment
import co.tallato.manage.available_passes.AvailablePassesViewModel
import co.tallato.manage.block_unblock_card.BlockUnblockCardFragment
import co.tallato.manage.block_unblock_card.BlockUnblockCardViewModel
import co.tallato.manage.createOrLinkVirtualCard.CreateOrLinkCardActivity
import co.tallato.manage.createOrLinkVirtualCard.createVirtualCard.CreateVirtualCardFragment
import co.tallato.manage.createOrLinkVirtualCard.createVirtualCard.CreateVirtualCardViewModel
import co.tallato.manage.createOrLinkVirtualCard.linkExistingCard.LinkExistingCardFragment
import co.tallato.manage.createOrLinkVirtualCard.linkExistingCard.LinkExistingCardViewModel
import co.tallato.manage.remove_card.virtual.RemoveVirtualFareMediumFragment
import co.tallato.manage.remove_card.virtual.RemoveVirtualFareMediumViewModel
import co.tallato.manage.transfer_pass.TransferPassFragment
import co.tallato.manage.transfer_pass.TransferPassViewModel
import co.tallato.manage.unattach_passes.FareMediumListToAttachPassFragment
import co.tallato.manage.unattach_passes.FareMediumListToAttachPassViewModel
import co.tallato.manage.unattach_passes.UnAttachedPassListViewModel
import co.tallato.manage.unattach_passes.UnattachedPassListFragment
import co.tallato.manage.upass.UPassValidationFragment
import co.tallato.manage.upass.UPassValidationViewModel
import co.tallato.manage.remove_physical_card.RemovePhysicalFareMediumViewModel
import co.tallato.menu.MenuAdapter
import co.tallato.menu.MenuFragment
import co.tallato.menu.MenuViewModel
import co.tallato.nativeappsupport.NativeAppSupportFragment
import co.tallato.nativeappsupport.NativeAppSupportViewModel
import co.tallato.notification_settings.NotificationSettingsFragment
import co.tallato.notification_settings.NotificationSettingsItemAdapter
import co.tallato.notification_settings.NotificationSettingsViewModel
import co.tallato.payment_methods.PaymentMethodOrderComparator
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.payment_methods.PaymentMethodsPresenter
import co.tallato.payment_methods.PaymentsFragment
import co.tallato.purchase_history.OrderHistoryFragment
import co.tallato.purchase_history.OrderHistoryViewModel
import co.tallato.receipt.ReceiptFragment
import co.tallato.receipt.ReceiptViewModel
import co.tallato.rewards.velocia.VelociaRewardsFragment
import co.tallato.rewards.velocia.VelociaRewardsViewModel
import co.tallato.schedules.OriginDestinationSpinnerAdapter
import co.tallato.schedules.SchedulesActivityFragment
import co.tallato.schedules.SchedulesViewModel
import co.tallato.securityquestion.base.SecurityQuestionBaseFragment
import co.tallato.securityquestion.settings.SecurityQuestionSettingViewModel
import co.tallato.securityquestion.signup.SecurityQuestionSignUpViewModel
import co.tallato.select_agency.SelectAgencyFragment
import co.tallato.select_agency.SelectAgencyViewModel
import co.tallato.settings.SettingsFragment
import co.tallato.settings.SettingsViewModel
import co.tallato.settings.menu.SettingsMenuAdapter
import co.tallato.shopping_cart.AcceptPaymentActivity
import co.tallato.shopping_cart.AcceptPaymentFragment
import co.tallato.shopping_cart_new.NewShoppingCartActivityFragment
import co.tallato.splash.SplashScreenActivity
import co.tallato.subscriptions.ListSubscriptionsFragment
import co.tallato.subscriptions.SubscriptionsViewModel
import co.tallato.transfer_balance.TransferBalanceFragment
import co.tallato.transfer_balance.TransferBalanceViewModel
import co.tallato.transfer_virtual_card.TransferVirtualCardFragment
import co.tallato.transfer_virtual_card.TransferVirtualCardViewModel
import co.tallato.use_tickets.FareMediumFragment
import co.tallato.use_tickets.TicketDetailsFragment
import co.tallato.use_tickets.TicketHistoryFragment
import co.tallato.use_tickets.TicketHistoryViewModel
import co.tallato.use_tickets.UseTickets
import co.tallato.use_tickets.UseTicketsActiveFragment
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.use_tickets.UseTicketsAvailableFragment
import co.tallato.use_tickets.adapter.UseTicketsAdapterFareMedium
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew
import co.tallato.use_tickets.passview.BaseItemRowHolder
import co.tallato.use_tickets.passview.SingleItemRowHolder
import co.tallato.use_tickets.send_ticket_dialog.SendTicketToUserDialog
import co.tallato.use_tickets.viewholder.FareMediumViewHolder
import co.tallato.use_tickets.viewholder.SingleItemViewHolder
import co.tallato.userphoto.AccountPhotoFragment
import co.tallato.userphoto.AccountPhotoStandardsFragment
import co.tallato.userphoto.AccountPhotoUploadFragment
import co.tallato.userphoto.AccountPhotoViewModel
import co.tallato.voucher_redeem.VoucherRedeemFragment
import co.tallato.voucher_redeem.VoucherRedeemViewModel
import co.tallato.webview.WebViewActivity
import co.tallato.webview.WebViewFragment
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout

import dagger.Component

@javax.inject.Singleton
@Component(
    modules = [
        AppModule::class,
        NetworkModule::class,
        ApiModule::class,
        UiModule::class,
        RepositoryModule::class,
        LocalEntityStoreModule::class,
        RemoteEntityStoreModule::class,
        ConfigModule::class
    ]
)
/**
 * Dagger generates the implementation of this interface. No builder or factory is declared, so the
 * generated builder has one setter per listed module, and any module that needs constructor
 * arguments must be passed in before build(). The order of the modules array does not affect
 * resolution. Two unqualified bindings of the same type across these modules make the build fail.
 */
interface AppComponent {

    fun inject(customerMobileApp: CustomerMobileApp)
    fun inject(masterActivity: MasterActivity)
    fun inject(mainActivity: MainActivity)

    /**
     * Provision getters like this one build the view model from the graph on every call unless its
     * binding is scoped. Two calls can therefore return two separate instances that share no
     * state.
     */
    fun getNotificationViewModel(): NotificationViewModel
    fun getAccountPhotoViewModel(): AccountPhotoViewModel
    /**
     * The fragment and its view model come from separate entry points. The fragment's own members
     * are filled by inject, while the view model is obtained through the getter below whenever
     * that getter is called.
     */
    fun inject(addPaymentMethodsFragment: AddPaymentMethodsFragment)
    fun getAddPaymentMethodsViewModel(): AddPaymentMethodsViewModel
    fun inject(addPaymentCardFragment: AddPaymentCardFragment)
    fun getAddPaymentCardViewModel(): AddPaymentCardViewModel
    fun getManagePinViewModel(): ManagePinViewModel
    fun inject(mfaEnrollmentFragment: MFAEnrollmentFragment)
    fun inject(mfaStatusFragment: MFAStatusFragment)
    fun inject(mfaTypeSelectionFragment: MFATypeSelectionFragment)
    fun inject(mfaVerificationFragment: MFAVerificationFragment)
    fun getMultiFactorAuthenticationViewModel(): MultiFactorAuthenticationViewModel
    fun inject(multiFactorAuthenticationActivity: MultiFactorAuthenticationActivity)
    fun inject(managePinFragment: ManagePinFragment)
    fun inject(forgotPasswordFragment: ForgotPasswordFragment)
    fun getForgotPasswordViewModel(): ForgotPasswordViewModel
    /**
     * Injecting by base type fills only the members declared on BaseViewModel and its supertypes.
     * Fields that a subclass adds stay unset when a subclass instance is passed here. A subclass
     * that needs its own members injected needs an inject method taking that exact type, as
     * ReceiptViewModel and BlockUnblockCardViewModel have further down.
     */
    fun inject(viewModel: BaseViewModel)
    fun inject(addWalletFragment: AddWalletFragment)
    fun getAddWalletViewModel(): AddWalletViewModel
    fun inject(accountPhotoFragment: AccountPhotoFragment)
    fun inject(accountPhotoStandardsFragment: AccountPhotoStandardsFragment)
    fun inject(accountPhotoUploadFragment: AccountPhotoUploadFragment)
    fun inject(signInFragment: SignInFragment)
    fun getSignInViewModel(): SignInViewModel
    fun getBuyTicketsViewModel(): BuyTicketsViewModel

    /**
     * The activity gets its members injected here. The BuyTicketsViewModel getter above is a
     * separate entry point, so calling it does not inject the activity, and injecting the activity
     * does not produce that view model.
     */
    fun inject(buyTicketsActivity: BuyTicketsActivity)

    /**
     * Both filter fragments draw on the single StoreFiltersViewModel getter. Unless that binding
     * is scoped, each call returns a distinct instance, so the two fragments do not share filter
     * state through this getter alone.
     */
    fun inject(storeFiltersFragment: StoreFiltersFragment)
    fun inject(newStoreFiltersFragment: NewStoreFiltersFragment)
    fun getStoreFiltersViewModel(): StoreFiltersViewModel

    fun inject(buyTicketFragment: BuyTicketFragment)

    fun inject(paymentsFragment: PaymentsFragment)
    fun inject(paymentMethodsActivity: PaymentMethodsActivity)

    fun inject(datePickerFragment: DatePickerFragment)

    /**
     * The parameter is a nested view holder type, so each holder is injected on its own. Unscoped
     * dependencies are created fresh for every holder, while singleton-scoped ones are the same
     * object across all holders.
     */
    fun inject(buttonViewHolder: ButtonAdapterDelegate.ButtonViewHolder)

    fun inject(formlyAdapter: FormlyAdapter)

    /**
     * The base-type rule applies here too. Only members declared on BaseFeatureToggleFragment or
     * its supertypes are set, whatever subclass is passed.
     */
    fun inject(fragment: BaseFeatureToggleFragment)

    fun inject(menuAdapter: MenuAdapter)

    fun inject(menuFragment: MenuFragment)

    fun getMenuViewModel(): MenuViewModel

    fun getSettingsViewModel(): SettingsViewModel

    /**
     * A Kotlin val in an interface compiles to a getter, so Dagger treats it as a provision
     * method, the same as the get functions around it.
     */
    val uPassValidationViewModel: UPassValidationViewModel

    fun inject(uPassValidationFragment: UPassValidationFragment)

    fun inject(settingsFragment: SettingsFragment)

    fun inject(settingsMenuAdapter: SettingsMenuAdapter)

    fun inject(signUpFragment: SignUpFragment)
    fun getSignUpViewModel(): SignUpViewModel

    fun getSecurityQuestionSignUpViewModel(): SecurityQuestionSignUpViewModel

    fun inject(questionBaseFragment: SecurityQuestionBaseFragment)

    fun getSecurityQuestionSettingViewModel(): SecurityQuestionSettingViewModel

    fun getReceiptViewModel(): ReceiptViewModel

    fun inject(receiptViewModel: ReceiptViewModel)

    /**
     * Passing a subclass of ToolbarActivity fills only the members declared at the ToolbarActivity
     * level or above.
     */
    fun inject(toolbarActivity: ToolbarActivity)

    fun inject(orderHistoryFragment: OrderHistoryFragment)

    fun getOrderHistoryViewModel(): OrderHistoryViewModel

    fun inject(receiptFragment: ReceiptFragment)

    fun inject(changePasswordFragment: ChangePasswordFragment)

    fun inject(listSubscriptionsFragment: ListSubscriptionsFragment)

    fun getSubscriptionsViewModel(): SubscriptionsViewModel

    fun inject(manageCardActionFragment: ManageCardActionFragment)

    fun inject(manageCardsFragment: ManageCardsFragment)

    fun inject(voucherRedeemFragment: VoucherRedeemFragment)

    fun getVoucherRedeemViewModel(): VoucherRedeemViewModel


    fun inject(emailIntentBuilder: EmailIntentBuilder)

    val velociaRewardsViewModel: VelociaRewardsViewModel

    fun inject(velociaRewardsFragment: VelociaRewardsFragment)

    fun inject(notificationFragment: NotificationFragment)

    fun inject(notificationDetailFragment: NotificationDetailFragmentNew)

    fun inject(notificationsAdapter: NotificationsAdapter)

    fun getNotificationSettingsViewModel(): NotificationSettingsViewModel

    fun inject(notificationSettingsFragment: NotificationSettingsFragment)

    fun inject(notificationSettingsItemAdapter: NotificationSettingsItemAdapter)

    fun getAutoloadViewModel(): AutoloadViewModel

    fun inject(autoloadFragment: AutoloadFragment)

    fun inject(availablePassesFragment: AvailablePassesFragment)

    /**
     * The property name decides the generated getter name, getAvailablePassViewModel. Renaming the
     * property therefore changes the method callers use, while Dagger still resolves the binding
     * by its type, AvailablePassesViewModel.
     */
    val availablePassViewModel: AvailablePassesViewModel

    /**
     * Another nested view holder target. Like the button holder, every bound FareViewHolder
     * instance needs its own call before its injected members can be used.
     */
    fun inject(fareViewHolder: FaresAdapter.FareViewHolder)

    fun inject(acceptPaymentFragment: AcceptPaymentFragment)

    fun inject(nativeAppSupportFragment: NativeAppSupportFragment)
    fun getNativeAppSupportViewModel(): NativeAppSupportViewModel

    /**
     * Overloads are resolved from the static type at the call site. A holder referenced as
     * BaseItemRowHolder gets only the members visible at that level, even when a more specific
     * overload such as the SingleItemRowHolder one below exists.
     */
    fun inject(item: BaseItemRowHolder)

    fun inject(singleItemRowHolder: SingleItemRowHolder)

    fun inject(holder: FareMediumViewHolder)

    fun inject(holder: SingleItemViewHolder)

    fun inject(webViewFragment: WebViewFragment)

    fun inject(webViewActivity: WebViewActivity)

    fun inject(useTicketsAvailableFragment: UseTicketsAvailableFragment)
    fun inject(useTicketsActiveFragment: UseTicketsActiveFragment)

    fun inject(useTicketsAdapterFareMedium: UseTicketsAdapterFareMedium)

    fun inject(useTicketsAdapterNew: UseTicketsAdapterNew)

    fun inject(fareMediumFragment: FareMediumFragment)

    fun getCreateVirtualCardViewModel(): CreateVirtualCardViewModel

    fun getLinkExistingCardViewModel(): LinkExistingCardViewModel

    fun inject(sendTicketToUserDialog: SendTicketToUserDialog)

    fun getTransferVirtualCardViewModel(): TransferVirtualCardViewModel

    fun getTransferPassViewModel(): TransferPassViewModel

    fun inject(transferPassFragment: TransferPassFragment)

    fun inject(paymentMethodOrderComparator: PaymentMethodOrderComparator)

    fun inject(useTicketsActivity: UseTicketsActivity)

    fun getRemoveVirtualFareMediumViewModel(): RemoveVirtualFareMediumViewModel

    fun getRemovePhysicalFareMediumViewModel(): RemovePhysicalFareMediumViewModel

    fun inject(removeVirtualFareMediumFragment: RemoveVirtualFareMediumFragment)

    /**
     * The target is the Presenter type nested in UseTickets. An object passed here receives only
     * the members Dagger can see on that declared type.
     */
    fun inject(presenter: UseTickets.Presenter)

    fun inject(paymentMethodsPresenter: PaymentMethodsPresenter)

    fun inject(fareMediumListToAttachPassFragment: FareMediumListToAttachPassFragment)

    fun inject(unattachedPassListFragment: UnattachedPassListFragment)

    fun getUnAttachedPassListViewModel(): UnAttachedPassListViewModel

    fun getFareMediumListToAttachPassViewModel(): FareMediumListToAttachPassViewModel

    fun getTicketHistoryViewModel(): TicketHistoryViewModel

    fun inject(ticketHistoryFragment: TicketHistoryFragment)

    fun inject(ticketDetailsFragment: TicketDetailsFragment)

    fun getBlockUnblockCardViewModel(): BlockUnblockCardViewModel

    /**
     * As with ReceiptViewModel, a provision getter and an inject method exist for the same view
     * model. The getter constructs one, while this method fills an instance created by other code.
     * Calling both on one object injects it twice.
     */
    fun inject(blockUnblockCardViewModel: BlockUnblockCardViewModel)

    fun inject(fragment: BlockUnblockCardFragment)

    fun inject(createOrLinkCardActivity: CreateOrLinkCardActivity)



    /**
     * A spinner adapter is built by its caller, not by Dagger, so its injected members are
     * available only after this call. Singleton-scoped dependencies it receives are shared with
     * every other target of this component instance.
     */
    fun inject(originDestinationSpinnerAdapter: OriginDestinationSpinnerAdapter)

    fun inject(splashScreenActivity: SplashScreenActivity)

    fun inject(createVirtualCardFragment: CreateVirtualCardFragment)

    fun inject(linkExistingCardFragment: LinkExistingCardFragment)

    fun inject(schedulesActivityFragment: SchedulesActivityFragment)

    fun inject(acceptPaymentActivity: AcceptPaymentActivity)

    fun getSchedulesViewModel(): SchedulesViewModel

    fun inject(selectAgencyFragment: SelectAgencyFragment)

    fun inject(newShoppingCartActivityFragment: NewShoppingCartActivityFragment)

    fun getSelectAgencyViewModel(): SelectAgencyViewModel

    fun getSelectRetailerViewModel(): SelectRetailerViewModel

    fun inject(selectRetailerFragment: SelectRetailerFragment)

    fun inject(retailerDetailsFragment: RetailerDetailsFragment)

    fun inject(accountManagementFragment: AccountManagementFragment)

    fun inject(deleteAccountFragment: DeleteAccountFragment)

    fun inject(initDeleteAccountFragment: InitDeleteAccountFragment)

    fun getTransferBalanceViewModel(): TransferBalanceViewModel

    fun inject(transferBalanceFragment: TransferBalanceFragment)

    fun inject(initFareCappingFragment: InitFareCappingFragment)

    fun inject(fragment: FareCappingFragment)

    fun getCardHistoryViewModel(): CardHistoryViewModel

    fun inject(cardHistoryFragment: CardHistoryFragment)

    fun getInitFareCappingViewModel(): InitFareCappingViewModel

    fun getFareCappingViewModel(): FareCappingViewModel

    /**
     * Whatever this helper has injected is set per call. Each new helper instance needs its own
     * call, or its injected members stay unset.
     */
    fun inject(ratingAndFeedBackHelper: RatingAndFeedBackHelper)

    fun inject(transferVirtualCardFragment: TransferVirtualCardFragment)

    fun inject(bmSwipeRefreshLayout: BmSwipeRefreshLayout)

}
