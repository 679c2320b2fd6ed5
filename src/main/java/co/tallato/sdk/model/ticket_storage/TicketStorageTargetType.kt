package co.tallato.sdk.model.ticket_storage

/**
 * Where a pass is kept: on the server for any of the user's devices, or on this device only.
 * destination is the value a transfer sends.
 */
enum class TicketStorageTargetType(val destination: String) {
    TYPE_CLOUD("cloud"),
    TYPE_DEVICE("device")
}
