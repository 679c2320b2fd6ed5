package co.tallato.sdk.remote_config

import co.tallato.sdk.remote_config.db.RemoteConfigDatabase

/**
 * Reads remote config values from the database. No part of the app reads remote config yet.
 */
class RemoteConfigHelper(private val remoteConfigDatabase: RemoteConfigDatabase)
