/*
 * Declares dependency lookup, registration and required and availability checks by string id.
 */
package unnamed

interface DependencyRepository {

    fun getDependencies(id: String): List<String>

    fun isRequired(id: String): Boolean

    fun addDependency(dependency: Dependency)

    fun isAvailable(id: String): Boolean
}
