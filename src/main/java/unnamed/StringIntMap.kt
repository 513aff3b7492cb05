/*
 * Open class holding a private String-to-Int hash map.
 */
package unnamed

open class StringIntMap {

    private val wordCounts: MutableMap<String, Int> = HashMap()

}
