/*
 * Interface for reading a nullable long by key and saving a preference entry.
 */
package unnamed

interface PreferenceStore {
    fun getLong(key: String): Long?
    fun savePreference(item: PreferenceEntry)
}
