/*
 * Wraps one LinkExistingCard as a use case request value.
 */
package co.tallato.domain.interactor.manage

import co.tallato.domain.model.manage.LinkExistingCard

class LinkExistingCardUseCaseValue(val linkExistingCard: LinkExistingCard)
