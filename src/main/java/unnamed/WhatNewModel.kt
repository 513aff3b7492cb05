/*
 * Holds an integer text value and a change type, with equality, hashCode and toString defined over
 * both.
 */
package unnamed

class WhatNewModel(
    val text: Int,
    val type: WhatNewDialog.ChangeType
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhatNewModel) return false
        if (text != other.text) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares.
        return text * 31 + type.hashCode()
    }

    override fun toString() = "WhatNewModel(text=$text, type=$type)"
}
