/*
 * Wraps one VirtualCard as a use case request value.
 */
package co.tallato.domain.interactor.manage

import co.tallato.domain.model.manage.VirtualCard

class VirtualCardUseCaseValue(val virtualCard: VirtualCard)
