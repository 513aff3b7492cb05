package unnamed

/**
 * Callback receiving lists of [WorkSpec]s.
 */
interface WorkSpecsCallback {

    /**
     * @param workSpecs The affected [WorkSpec]s
     */
    fun onWorkSpecsCreated(workSpecs: List<WorkSpec>)

    /**
     * @param workSpecs The affected [WorkSpec]s
     */
    fun onWorkSpecsUpdated(workSpecs: List<WorkSpec>)
}
