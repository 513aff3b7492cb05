/*
 * Holds a private, initially empty map from KClass keys to objects.
 */
package unnamed

import kotlin.reflect.KClass

class ServiceRegistry {

    private val services: MutableMap<KClass<*>, Any> = mutableMapOf()

}
