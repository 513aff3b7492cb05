package unnamed

/** The id an [IdHolder] carries: a work spec's id with its generation ([WorkRunStore]). */
typealias Identifier = WorkGenerationalId
