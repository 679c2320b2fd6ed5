/*
 * Loads notifications from NotificationRepository and returns them reordered by
 * NotificationComparator, keeping the original errors and server time.
 */
package co.tallato.domain.interactor.notification

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.NotificationResponse
import co.tallato.domain.repository.NotificationRepository
import javax.inject.Inject

class GetNotificationsUseCase @Inject constructor(val repository: NotificationRepository,
                              handler: ErrorHandler) : UseCaseV2<Unit, NotificationResponse>(handler){

    /**
     * Returns the repository's response with its notifications ordered newest first.
     */
    override suspend fun execute(requestValues: Unit): Response<NotificationResponse> {
        val response = repository.getNotifications()
        // Null if data or its list is null; sortedWith is stable, so ties keep repository order.
        val sorted = response.data?.notifications?.toMutableList()?.sortedWith(NotificationComparator())
        // Null data stays null; copy replaces only the notifications field.
        return Response(response.errors, response.serverTime, response.data?.copy(notifications = sorted))
    }
}
