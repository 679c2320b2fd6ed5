package co.tallato.data.newStoreFilters.local

/** Store filters keep nothing on the device; the repository takes this store for its shape. */
interface NewFiltersLocalEntityStore
