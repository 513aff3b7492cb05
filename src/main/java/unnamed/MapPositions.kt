package unnamed

/**
 * Where the driver stands in the drivers' queue ("apq"), counted separately for every car class the
 * driver may take: the queue entries are in queue order, and only drivers who take that class count.
 */
object MapPositions {
    /** 1-based place among [total] drivers of one class. */
    class Position(val position: Int, val total: Int) {
        val label: String get() = "$position/$total"
        /** Drivers ahead of this one. */
        val distance: Int get() = position - 1
    }

    class PositionsData(val queues: Map<Int, Position>) {
        val positions: Map<Int, Position> get() = queues

        companion object {
            fun from(driver: AutoDriverInfo, entries: List<AutoDriverInfo>?): PositionsData {
                val queues = LinkedHashMap<Int, Position>()
                val all = entries ?: emptyList()
                for (type in driver.availableTypesAuto.sorted()) {
                    val sameClass = all.filter { type in it.availableTypesAuto }
                    val index = sameClass.indexOfFirst { it.idDriver == driver.idDriver }
                    if (index >= 0) queues[type] = Position(index + 1, sameClass.size)
                }
                return PositionsData(queues)
            }

            fun of(driver: AutoDriverInfo, entries: List<AutoDriverInfo>?): PositionsData = from(driver, entries)
        }
    }
}
