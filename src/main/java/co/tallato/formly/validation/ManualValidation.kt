package co.tallato.formly.validation

/**
 * A check across fields of a form: with criteria 0 the fields of [whichKeys] must hold the same
 * text.
 */
data class ManualValidation(val whichKeys: List<String>, val criteria: Int = 0)
