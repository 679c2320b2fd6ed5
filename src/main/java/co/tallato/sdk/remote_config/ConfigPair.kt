package co.tallato.sdk.remote_config

/**
 * The body of the two-factor config update. No caller in the app builds one yet.
 */
class ConfigPair
