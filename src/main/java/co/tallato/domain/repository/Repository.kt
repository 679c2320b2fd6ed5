package co.tallato.domain.repository

/** Marks the repositories that the use cases reach the data through. */
interface Repository
