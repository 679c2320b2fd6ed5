package co.tallato.domain.interactor.notification

import co.tallato.domain.model.notification.Notification

/** Orders notifications newest first by their creation time. */
class NotificationComparator : Comparator<Notification> {
    override fun compare(first: Notification, second: Notification): Int =
        compareValues(second.timeCreated, first.timeCreated)
}
