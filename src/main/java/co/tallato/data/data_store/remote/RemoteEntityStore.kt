package co.tallato.data.data_store.remote

/** A store whose data comes from the server. */
interface RemoteEntityStore
