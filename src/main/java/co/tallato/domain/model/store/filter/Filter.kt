package co.tallato.domain.model.store.filter

/**
 * The body of the older filter search. No caller fills its fields yet.
 */
class Filter
