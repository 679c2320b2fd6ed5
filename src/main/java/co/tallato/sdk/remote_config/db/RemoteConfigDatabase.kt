package co.tallato.sdk.remote_config.db

/**
 * Where remote config values are kept. No part of the app reads remote config yet, so it holds
 * none.
 */
class RemoteConfigDatabase
