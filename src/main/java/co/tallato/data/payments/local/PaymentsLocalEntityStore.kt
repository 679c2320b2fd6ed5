package co.tallato.data.payments.local

/** Payments keep nothing on the device; the repository takes this store for its shape. */
interface PaymentsLocalEntityStore
