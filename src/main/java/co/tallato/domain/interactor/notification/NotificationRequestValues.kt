/*
 * A request value naming one notification by id; the id may be null.
 */
package co.tallato.domain.interactor.notification

import co.tallato.domain.interactor.UseCase

class NotificationRequestValues(val notificationId: String?) : UseCase.RequestValues
