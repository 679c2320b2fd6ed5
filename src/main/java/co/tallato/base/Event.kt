package co.tallato.base

/**
 * A value for an observer to act on once, e.g. an error to show: [contentIfNotHandled] gives it
 * the first time and null after that.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    val contentIfNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
