package co.tallato.sdk.remote_config

/**
 * The remote config's server calls. No part of the app reads remote config yet, so it has none.
 */
interface RemoteConfigService
