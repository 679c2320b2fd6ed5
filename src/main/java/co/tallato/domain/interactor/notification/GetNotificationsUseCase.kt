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
     * Returns the same response object the repository produced; nothing is added, removed or
     * replaced before it reaches the caller.
     */
    override suspend fun execute(requestValues: Unit): Response<NotificationResponse> {
        val response = repository.getNotifications()
        response.data?.notifications?.toMutableList()?.sortedWith(NotificationComparator())
        return response
    }
}
