package co.tallato.sdk

import co.tallato.domain.model.common.BMError

/**
 * The errors of a server envelope, thrown where a call's result carries them.
 */
class BMErrors(val errors: List<BMError>) : RuntimeException(errors.firstOrNull()?.message) {

    /** The errors of a response's "errors" array ({"code", "message"} each). */
    constructor(response: Api.JsonResponse) : this((0 until (response.errors?.length() ?: 0)).map { i ->
        val error = response.errors.getJSONObject(i)
        BMError(error.optInt("code"), if (error.isNull("message")) null else error.optString("message"))
    })
}
