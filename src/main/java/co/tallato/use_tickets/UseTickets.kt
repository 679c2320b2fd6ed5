package co.tallato.use_tickets

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvpFragment
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.credit_pass.CreditPassUseCase
import co.tallato.domain.interactor.fare_medium.GetAllVirtualCardsUseCase
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.interactor.passes.TransferPassUseCase
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCase
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCaseValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.domain.repository.GTFSRepository
import co.tallato.domain.repository.PassesRepository
import co.tallato.helpers.RxUtils
import co.tallato.mvp.MvpBasePresenter
import co.tallato.mvp.MvpView
import co.tallato.sdk.Pass
import co.tallato.sdk.PassCacheDatabaseManager
import co.tallato.sdk.PassesActivationCalculator
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.ticket_storage.TicketStorageTargetType
import co.tallato.sdk.passcache.PassCacheManager
import co.tallato.securityquestion.SecurityQuestionCheckListener
import co.tallato.securityquestion.UserSecurityQuestionChecker

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

/**
 * The tickets screens' contract: the tabs of passes (Available, Active) and the card wallet
 * (FareMediumFragment) are its views.
 */
interface UseTickets {

    interface View : MvpView {
        fun onRefresh()
        fun onLoadingStarted()
        fun onPassVPTDownloaded(pass: Pass)
        fun showAppUpdateDialog(message: String?)
        fun showDeviceLostOrStolenError()
        fun showDeviceLostOrStolenErrorDialog()
        fun showDeviceTimeErrorDialog()
        fun showSessionExpiredErrorDialog(message: String?)

        /** The passes of the list asked for that the server keeps. */
        fun setAvailablePasses(passes: MutableList<Pass>)

        /** The passes of the list asked for that this device keeps. */
        fun setDeviceAvailablePasses(passes: MutableList<Pass>)
        fun localPassesLoaded(size: Int, passes: MutableList<Pass>?)
        fun setUnlimitedPasses(passes: MutableSet<Pass>)
        fun cloudPassesLoaded()
        fun hideRefreshIndicatorIfCloudLoaded()
        fun closeSession()
        fun enforceSecurityQuestions()
        fun showNoVirtualFareMediumView()
        fun getActivityContext(): Context

        /** The passes in use, on this device and on the server. */
        fun setActivePasses(passes: MutableList<Pass>)
        fun showLoading()
        fun hideLoading()
        fun showCreditPassDialog(isSuccess: Boolean, message: String?)

        /** The server's list could not be read. */
        fun showCloudPassesErrorDialog()
        fun setSwipeRefreshingState()
        fun defaultError(message: String)
        fun getPassFromAdapterWithUuid(uuid: String?): Pass?
        fun setFareMediums(fareMediums: MutableList<FareMedium>)
        fun updateFareMedium(fareMedium: FareMedium?)
        fun setSwipeRefreshingFalse()
        fun setUnreadNotificationsCount(count: Int)
        fun setRecentActivePasses(passes: MutableList<Pass>?)

        /** A listed pass has expired; called off the main thread. */
        fun loadPassesOnExpiration()
    }

    /**
     * Reads, activates and moves the user's passes, and reads the fare media, through the app's
     * repositories and use cases, and tells its view. Made by Dagger for a screen, or with
     * Presenter() for one action; either way it injects itself.
     */
    class Presenter @Inject constructor() : MvpBasePresenter<View>() {

        @Inject
        lateinit var application: Application

        @Inject
        lateinit var rxUtils: RxUtils

        @Inject
        lateinit var passesRepository: PassesRepository

        @Inject
        lateinit var fareMediumRepository: FareMediumRepository

        @Inject
        lateinit var gtfsRepository: GTFSRepository

        @Inject
        lateinit var creditPassUseCase: CreditPassUseCase

        @Inject
        lateinit var transferPassUseCase: TransferPassUseCase

        @Inject
        lateinit var resendReceiptUseCase: ResendReceiptUseCase

        @Inject
        lateinit var getNotificationsUseCase: GetNotificationsUseCase

        @Inject
        lateinit var getAllVirtualCardsUseCase: GetAllVirtualCardsUseCase

        @Inject
        lateinit var userSecurityQuestionChecker: UserSecurityQuestionChecker

        /** Whether loadContent() reads the fare media from the server (else from this device). */
        var isOnline = true

        /**
         * Whether the user has a virtual card, with transfers left, that could be moved to this
         * device; known once loadContent() found no fare media here.
         */
        var canTransferVirtualCard = false
            private set

        /** Whether the tickets screen was opened after a purchase at a retailer. */
        private var isFromIncomm = false

        /** Whether the view hears when a listed pass expires; set by initialize(). */
        private var watchesExpirations = false
        private var lastLoad: ListRequest? = null
        private val subscriptions = CompositeSubscription()
        private var expirationSubscription: Subscription? = null
        private val scope = MainScope()

        init {
            CustomerMobileApp.component.inject(this)
        }

        /**
         * Starts the work for a tab of passes: from now on, when a listed pass expires, the view
         * is told (loadPassesOnExpiration).
         */
        fun initialize() {
            watchesExpirations = true
        }

        /**
         * Fetches the schedules database that the schedules screen reads; when the fetch fails,
         * the one downloaded before stays.
         */
        fun downloadGTFS() {
            scope.launch {
                runCatching { gtfsRepository.downloadDatabase() }
            }
        }

        fun setIncommConfigForAvailable(isFromIncomm: Boolean) {
            this.isFromIncomm = isFromIncomm
        }

        /**
         * Reads the user's passes of [status] ("usable", "using"): those this device keeps, and
         * pages 1 to [page] of [pageSize] of those the server keeps (an empty page means the
         * first). The passes in use go to setActivePasses, the others to
         * setDeviceAvailablePasses and setAvailablePasses.
         */
        fun loadContent(passType: PassType, status: String, pageSize: String, page: String) {
            lastLoad = ListRequest(passType, status, pageSize, page)
            view?.onLoadingStarted()
            if (status.equals(STATUS_USING, ignoreCase = true)) {
                loadActivePasses(pageSize, page)
                return
            }
            subscriptions.add(devicePasses(status)
                .compose(rxUtils.applySchedulers())
                .subscribe({ view?.setDeviceAvailablePasses(it.toMutableList()) }, { onPassesError(it) }))
            subscriptions.add(cloudPasses(status, pageSize, page)
                .compose(rxUtils.applySchedulers())
                .subscribe({
                    view?.setAvailablePasses(it.toMutableList())
                    view?.cloudPassesLoaded()
                    watchExpirations(it)
                }, { onPassesError(it) }))
        }

        /**
         * Reads the fare media (from this device when not [isOnline]) for the card wallet, then
         * each one's contents (fares, active fare, transfer time), which redraw its card.
         */
        fun loadContent() {
            subscriptions.add(fareMediumRepository.getFareMediums(!isOnline, emptyMap())
                .compose(rxUtils.applySchedulers())
                .subscribe({ fareMedia ->
                    view?.hideLoading()
                    if (fareMedia.isEmpty()) {
                        showNoVirtualFareMedium()
                    } else {
                        view?.setFareMediums(fareMedia.toMutableList())
                        fareMedia.forEach { loadContents(it) }
                    }
                }, {
                    view?.hideLoading()
                    onError(BMError.fromThrowable(it)) { error -> view?.defaultError(error.message.orEmpty()) }
                }))
        }

        private fun loadContents(fareMedium: FareMedium) {
            subscriptions.add(fareMediumRepository.getFareMediumContents(fareMedium.uuid, !isOnline)
                .compose(rxUtils.applySchedulers())
                .subscribe({ contents ->
                    view?.updateFareMedium(fareMedium.copy().apply { fareMediumContents = contents })
                }, { Timber.w(it) }))
        }

        /**
         * Tells the view how many of the user's notifications are unread.
         */
        fun loadNotifications() {
            if (!TallatoSDK.isLoggedIn()) return
            scope.launch {
                val result = getNotificationsUseCase(Unit)
                if (result is Result.Success) {
                    view?.setUnreadNotificationsCount(result.data?.notifications.orEmpty().count { !it.read })
                }
            }
        }

        fun clearPassCache() {
            PassCacheManager.get().evictAll()
        }

        fun activateTickets(pass: Pass) {
            activateTickets(listOf(pass))
        }

        /**
         * Activates the passes; then the list last read and the passes in use are read again. The
         * outcome is also sent as the local broadcast PassActivationReceiver.ACTION.
         */
        fun activateTickets(passes: List<Pass>) {
            subscriptions.add(passesRepository.activatePasses(passes.map { it.uuid })
                .compose(rxUtils.applySchedulers())
                .subscribe({
                    sendActivationOutcome(STATUS_SUCCESS, "")
                    lastLoad?.let { loadContent(it.passType, it.status, it.pageSize, it.page) }
                    if (lastLoad?.status?.equals(STATUS_USING, ignoreCase = true) != true) {
                        loadActivePasses(ACTIVE_PAGE_SIZE, "")
                    }
                }, {
                    val error = BMError.fromThrowable(it)
                    sendActivationOutcome(STATUS_FAILURE, error.message)
                    onError(error) { view?.defaultError(error.message.orEmpty()) }
                }))
        }

        /** The passes this device keeps. */
        fun getDiskPassObservable(): Observable<List<Pass>> = passesRepository.getDevicePasses()

        /**
         * Forgets a pass that left the user; one kept on this device ([locked]) is removed from
         * it.
         */
        fun removePass(uuid: String, locked: Boolean) {
            if (locked) {
                PassCacheDatabaseManager.getInstance(application).deletePass(uuid)
            }
            clearPassCache()
        }

        /**
         * Credits the products of a deep link to the user, the link's [oauthToken] naming the
         * account it was made for; the view shows the outcome.
         */
        fun creditPass(creditPassRequest: CreditPassRequest, oauthToken: String?) {
            observeOnce(creditPassUseCase.getLiveData(CreditPassUseCase.CreditPassUseCaseValue(creditPassRequest, oauthToken.orEmpty()))) { result ->
                if (result is Result.Success) {
                    clearPassCache()
                    view?.showCreditPassDialog(true, "")
                } else if (result is Result.Failure) {
                    view?.showCreditPassDialog(false, result.bmError.firstOrNull()?.message.orEmpty())
                }
            }
        }

        /**
         * Moves the pass to this device ([passType] 0, a pass the server keeps) or to the server
         * (1), showing the progress on the tab [fragment].
         */
        fun transferPass(activity: Activity, pass: Pass, passType: Int, fragment: Fragment) {
            val target = if (passType == 0) TicketStorageTargetType.TYPE_DEVICE else TicketStorageTargetType.TYPE_CLOUD
            when (fragment) {
                is UseTicketsAvailableFragment -> fragment.showTransferPassDialog()
                is UseTicketsActiveFragment -> fragment.showTransferPassDialog()
            }
            scope.launch {
                val result = withContext(Dispatchers.IO) {
                    transferPassUseCase(transferPassUseCase.TransferPassUseCaseValue(pass.uuid, target.destination, target))
                }
                when (fragment) {
                    is UseTicketsAvailableFragment -> fragment.hideTransferPassDialog()
                    is UseTicketsActiveFragment -> fragment.hideTransferPassDialog()
                }
                if (result is Result.Failure) {
                    showErrorDialog(fragment, result.bmError)
                }
            }
        }

        /**
         * Has the order's receipt sent to the user again, showing the progress on the tab
         * [fragment].
         */
        fun resendReceipt(activity: Activity, orderUuid: String, fragment: Fragment) {
            when (fragment) {
                is UseTicketsAvailableFragment -> fragment.showResendReceiptDialog()
                is UseTicketsActiveFragment -> fragment.showResendReceiptDialog()
            }
            observeOnce(resendReceiptUseCase.getLiveData(ResendReceiptUseCaseValue(orderUuid))) { result ->
                when (fragment) {
                    is UseTicketsAvailableFragment -> fragment.hideResendReceiptDialog()
                    is UseTicketsActiveFragment -> fragment.hideResendReceiptDialog()
                }
                if (result is Result.Success) {
                    when (fragment) {
                        is UseTicketsAvailableFragment -> fragment.showResendReceiptResultDialog()
                        is UseTicketsActiveFragment -> fragment.showResendReceiptResultDialog()
                    }
                } else if (result is Result.Failure) {
                    showErrorDialog(fragment, result.bmError)
                }
            }
        }

        /**
         * Has the view send the user to set security questions when they have none.
         */
        fun checkIfSecurityQuestionsAreAnswered() {
            userSecurityQuestionChecker.checkIfEmpty(object : SecurityQuestionCheckListener {
                override fun onEmpty() {
                    view?.enforceSecurityQuestions()
                }
            })
        }

        /** Stops the work under way. */
        fun cleanUp(activity: Activity?) {
            subscriptions.clear()
            expirationSubscription?.unsubscribe()
            scope.coroutineContext.cancelChildren()
        }

        private fun devicePasses(status: String): Observable<List<Pass>> =
            passesRepository.getDevicePasses().map { passes -> passes.filter { it.status.equals(status, ignoreCase = true) } }

        private fun cloudPasses(status: String, pageSize: String, page: String): Observable<List<Pass>> {
            val lastPage = page.toIntOrNull() ?: 1
            return Observable.range(1, lastPage)
                .concatMap { passesRepository.getPasses(status, pageSize, it.toString()) }
                .toList()
                .map { pages ->
                    // Whether a page follows is the last page's to say, for every pass listed.
                    val hasNext = pages.last().passes.orEmpty().firstOrNull()?.isNextPageAvailable == true
                    pages.flatMap { it.passes.orEmpty() }.onEach { it.setNextPageAvailable(hasNext) }
                }
        }

        private fun loadActivePasses(pageSize: String, page: String) {
            subscriptions.add(Observable.zip(devicePasses(STATUS_USING), cloudPasses(STATUS_USING, pageSize, page)) { device, cloud -> device + cloud }
                .compose(rxUtils.applySchedulers())
                .subscribe({
                    view?.setActivePasses(it.toMutableList())
                    watchExpirations(it)
                }, { onPassesError(it) }))
        }

        private fun onPassesError(throwable: Throwable) {
            onError(BMError.fromThrowable(throwable)) { view?.showCloudPassesErrorDialog() }
        }

        /**
         * The errors the screens handle alike (app update required, device lost or stolen, device
         * clock wrong, session expired); any other goes to [otherwise].
         */
        private fun onError(error: BMError, otherwise: (BMError) -> Unit) {
            val attached = view ?: return
            when (error.code) {
                10000 -> attached.showAppUpdateDialog(error.message)
                50011 -> attached.showDeviceLostOrStolenError()
                122 -> attached.showDeviceTimeErrorDialog()
                50020 -> attached.showSessionExpiredErrorDialog(error.message)
                else -> otherwise(error)
            }
        }

        private fun showErrorDialog(fragment: Fragment, errors: List<BMError>) {
            if (fragment is BaseMvpFragment<*, *> && fragment.isAdded) {
                fragment.showDefaultErrorDialog(errors.firstOrNull()?.message.orEmpty())
            }
        }

        /**
         * After the fare media list came back empty: whether a virtual card could be moved here,
         * then the empty state.
         */
        private fun showNoVirtualFareMedium() {
            if (!isOnline) {
                view?.showNoVirtualFareMediumView()
                return
            }
            observeOnce(getAllVirtualCardsUseCase.getLiveData(UseCase.EmptyRequestValues())) { result ->
                canTransferVirtualCard = result is Result.Success && result.data.orEmpty().any { it.remainingTransferCount > 0 }
                view?.showNoVirtualFareMediumView()
            }
        }

        /**
         * When the earliest future expiration among [passes] comes, the view is told (if
         * initialize() was called).
         */
        private fun watchExpirations(passes: List<Pass>) {
            if (!watchesExpirations) return
            val now = System.currentTimeMillis()
            val next = passes.mapNotNull { PassesActivationCalculator.getExpiration(it)?.timeInMillis }
                .filter { it > now }
                .minOrNull() ?: return
            expirationSubscription?.unsubscribe()
            expirationSubscription = Observable.timer(next - now, TimeUnit.MILLISECONDS)
                .subscribe { view?.loadPassesOnExpiration() }
        }

        private fun sendActivationOutcome(status: String, message: String?) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(Intent(PassActivationReceiver.ACTION)
                .putExtra(PassActivationReceiver.EXTRA_STATUS, status)
                .putExtra(PassActivationReceiver.EXTRA_MESSAGE, message))
        }

        /** Gives [onResult] the use case's results until the first one that is not Loading. */
        private fun <T> observeOnce(liveData: LiveData<Result<T>>, onResult: (Result<T>) -> Unit) {
            liveData.observeForever(object : Observer<Result<T>> {
                override fun onChanged(result: Result<T>?) {
                    if (result == null || result is Result.Loading) return
                    liveData.removeObserver(this)
                    onResult(result)
                }
            })
        }

        private class ListRequest(val passType: PassType, val status: String, val pageSize: String, val page: String)

        companion object {
            private const val STATUS_USING = "using"
            private const val ACTIVE_PAGE_SIZE = "100"
            private const val STATUS_SUCCESS = "success"
            private const val STATUS_FAILURE = "failure"
        }
    }
}
