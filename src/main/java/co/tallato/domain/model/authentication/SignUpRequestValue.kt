package co.tallato.domain.model.authentication

/**
 * Keeps the caller's own map, not a copy: the remote store sets its empty strings to null in place.
 */
class SignUpRequestValue(params: MutableMap<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    val params: MutableMap<String, Any?> = params as MutableMap<String, Any?>
}
