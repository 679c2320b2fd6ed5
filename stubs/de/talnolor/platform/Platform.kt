// Stand-in for the trip-planner library's platform kind (the library is absent).
package de.talnolor.platform

enum class Platform { GOOGLE }
