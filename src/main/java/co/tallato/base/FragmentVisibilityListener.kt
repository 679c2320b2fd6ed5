package co.tallato.base

/**
 * Told when a fragment's view is shown (started) or goes away (destroyed).
 */
interface FragmentVisibilityListener {
    fun onVisibilityChange(isDisplayed: Boolean)
}
