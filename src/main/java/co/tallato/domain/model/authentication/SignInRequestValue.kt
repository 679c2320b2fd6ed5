package co.tallato.domain.model.authentication

/**
 * Keeps the caller's own map, not a copy: the remote store adds the device fields to it in place.
 * Callers pass a MutableMap<String, Any> or a TreeMap<String, String>.
 */
class SignInRequestValue(params: MutableMap<String, out Any>) {
    @Suppress("UNCHECKED_CAST")
    val params: MutableMap<String, Any?> = params as MutableMap<String, Any?>
}
