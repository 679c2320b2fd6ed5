// Stand-in for the trip-planner library's position type (the library is absent): a position from
// an Android location.
package de.talnolor.positioning

import android.location.Location

class AndroidGeoPositioning(val location: Location)
