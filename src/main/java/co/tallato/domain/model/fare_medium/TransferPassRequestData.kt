package co.tallato.domain.model.fare_medium

/**
 * The body sent to move passes from one fare medium to another. No caller fills its fields yet.
 */
class TransferPassRequestData
