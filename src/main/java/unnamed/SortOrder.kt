package unnamed

/** Направление сортировки */
enum class SortOrder {
    /**
     * ASC sorts from smallest to largest, and DESC sorts the reverse way.
     */
    ASC, DESC
}
