package unnamed

/**
 * Represents the rule applicable to [Countable].
 */
interface Rule {
    /**
     * Name of the rule.
     */
    fun name(): String

    /**
     * Apply the current rule on the statement.
     *
     * @param statement The statement we're analyzing
     */
    fun apply(statement: Countable)
}
