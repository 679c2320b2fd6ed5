/*
 * Coroutine exception handler that logs an uncaught exception's message under a fixed Timber tag,
 * in place of the thread's default handler.
 */
package co.tallato.domain.interactor.userphoto

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

object GetUserPhotoStatusExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("GetUserPhotoStatusExcep").e(exception.message)
    }
}
