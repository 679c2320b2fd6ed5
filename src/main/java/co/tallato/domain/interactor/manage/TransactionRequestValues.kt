package co.tallato.domain.interactor.manage

/** A page (from 0) of the transactions of the fare medium with this fare_medium_id. */
class TransactionRequestValues(val fareMediaId: String, val pageIndex: Int)
