package co.tallato.widgets.emptystateview

/**
 * What an [EmptyStateLayout] shows: its content, or one of the states in place of it.
 */
enum class State {
    CONTENT, LOADING, ERROR
}
