// Stand-in for the trip-planner library's location request (the library is absent): who to tell,
// and the update interval in milliseconds (0: one position is enough).
package de.talnolor.positioning.request

import de.talnolor.positioning.ILocationServiceListener

class LocationServiceRequest(val listener: ILocationServiceListener, val interval: Long = 0)
