package co.tallato.sdk.post_body

/**
 * One payment of an autoload request (PostAutoload.payments). No caller fills its fields yet.
 */
class Payment
