package co.tallato.domain.interactor.passes

/**
 * The pass to move and where to: a TicketStorageTargetType destination ("cloud", "device").
 */
class TransferPassUseCaseValue(val passUuid: String, val destination: String)
