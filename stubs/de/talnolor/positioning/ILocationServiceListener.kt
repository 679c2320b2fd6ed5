// Stand-in for the trip-planner library's location listener (the library is absent): what a
// location search reports to the one who started it.
package de.talnolor.positioning

interface ILocationServiceListener {
    enum class ErrorType { ERR_NO_PROVIDER, ERR_NOT_AVAILABLE }

    /** Whether the position is taken. */
    fun onLocationFound(position: AndroidGeoPositioning): Boolean
    fun onLocationUnavailable(servicesDisabled: Boolean)
    fun onLocationAvailable()
    fun onLocationError(errorType: ErrorType)
}
