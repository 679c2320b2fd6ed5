/*
 * Passes the voucher form map straight to AuthenticationRepository and returns its Observable
 * unchanged. Server errors inside the BMResponse therefore arrive as a normal item rather than
 * onError, and callers can check them with hasErrors and getErrorList.
 */
package co.tallato.domain.interactor.authentication

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.AuthenticationRepository

import rx.Observable
import rx.Scheduler

/**
 * Sends a voucher code form's values, by key, to the server.
 */
class SubmitVoucherCode(repository: AuthenticationRepository, threadScheduler: Scheduler, postExecutionScheduler: Scheduler, application: Application) :
    UseCase<Map<String, String>, BMResponse, AuthenticationRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    override fun buildObservable(requestValues: Map<String, String>): Observable<BMResponse> {
        return repository.submitVoucherCode(requestValues)
    }
}
