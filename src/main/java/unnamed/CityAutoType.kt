/*
 * Event that carries a vehicle type id and a city name.
 */
package unnamed

class CityAutoType(val typeAutoId: Int, val city: String) : BaseEvent()
