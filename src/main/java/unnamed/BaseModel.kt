package unnamed

/** The common base of the small value models (operations, pairs of values). */
abstract class BaseModel
