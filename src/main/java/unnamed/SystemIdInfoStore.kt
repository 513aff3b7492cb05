package unnamed

/**
 * A store of [SystemIdInfo] entries keyed by WorkSpec id and generation.
 */

interface SystemIdInfoStore {

    val workSpecIds: List<String>

    /**
     * Obtains the system ID data for the given generational ID.
     *
     * @param id The generational unit.
     * @return The system identify information.
     */

    fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        // Default delegates to the by-generation lookup, so implementers provide only that; null
        // when nothing is stored.
        return getSystemIdInfoByGeneration(
            id.workSpecId, id.generation
        )
    }

    /**
     * Removes the system ID data for the provided generational ID.
     *
     * @param id The generational unit.
     */
    fun removeSystemIdInfo(id: WorkGenerationalId) {
        // Removes only this generation's entry; removeSystemIdInfoById clears every generation for
        // the id.
        removeSystemIdInfoByGeneration(id.workSpecId, id.generation)
    }

    /**
     * Adds this [SystemIdInfo] to SystemIdInfo storage.
     *
     * @param systemIdInfo This instance of [SystemIdInfo]
     */

    fun addSystemIdInfo(systemIdInfo: SystemIdInfo)

    /**
     * Removes a [SystemIdInfo] from the store by WorkSpec id and
     * generation.
     *
     * @param workSpecId A valid id of the [WorkSpec] you want to remove.
     * @param generation A generation value of the [WorkSpec]
     */
    fun removeSystemIdInfoByGeneration(workSpecId: String, generation: Int)

    /**
     * Removes all [SystemIdInfo] entries for a given WorkSpec Id.
     *
     * @param workSpecId The WorkSpec Id to remove
     */
    fun removeSystemIdInfoById(workSpecId: String)

    /**
     * Obtains the system ID data for the given WorkSpec id and generation.
     *
     * @param workSpecId The WorkSpec Id.
     * @param generation The generation of the WorkSpec.
     * @return The system identify information.
     */
    fun getSystemIdInfoByGeneration(workSpecId: String, generation: Int): SystemIdInfo?

}
