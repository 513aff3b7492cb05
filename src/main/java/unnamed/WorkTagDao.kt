/*
 * Declares storage for string tags attached to an id. insertTags saves a set by calling insert
 * once per tag, so an empty set inserts nothing.
 */
package unnamed

interface WorkTagDao {

    fun insert(workTag: WorkTag)

    fun getTags(id: String): List<String>

    fun insertTags(id: String, tags: Set<String>) {
        tags.forEach {
            insert(WorkTag(it, id))
        }
    }

    fun deleteAllTags(id: String)
}
