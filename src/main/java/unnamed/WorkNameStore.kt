package unnamed

/**
 * Methods to read and write workspec names for a given workspec id.
 */
interface WorkNameStore {

    /**
     * A list is returned for lookups, so one workSpecId can carry several names.
     */
    fun insertWorkName(workName: WorkName)

    fun getNamesForWorkSpecId(workSpecId: String): List<String>
}
