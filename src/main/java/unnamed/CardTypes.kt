/*
 * Turns card type ids into display names and initials and supplies the set of available type ids.
 * A null id or -405 resolves to the card_type_name string resource, and any other id is looked up
 * by id in PultSettings.cityOrders. The initials are built from the resolved name.
 */
package unnamed

import ru.seltetia.android.pult.R

import ru.seltetia.android.pult.application.PultApp

object CardTypes {
    /**
     * Получить имя типа (name категории)
     */
    fun getTypeName(typeAutoId: Int?): String {
        if (typeAutoId == null || typeAutoId == -405) {
            return PultApp.getAppContext().getString(R.string.card_type_name) ?: return ""
        }
        // Returns "" when cityOrders is null or holds no entry with this id.
        return PultSettings.cityOrders?.firstOrNull {
            it.id == typeAutoId
        }?.name ?: return ""
    }

    /**
     * Получить инициалы типа, например АВ
     */
    fun getTypeInitials(typeAutoId: Int): String {
        val typeName = getTypeName(typeAutoId)
        if (typeName.isEmpty()) {
            return "?"
        }
        // Takes the first letter of the first two space-separated words, so "Abc Def Ghi" becomes
        // "AD" and "Abc" becomes "A". An empty name has already returned "?".
        val parts = typeName.split(" ")
        if (parts.isNotEmpty()) {
            val intials = StringBuilder()
            intials.append(parts[0][0])
            if (parts.size > 1) {
                intials.append(parts[1][0])
            }
            return intials.toString()
        }
        return typeName[0].toString()
    }

    /**
     * Merges the available ids with the given id, by default AccountManager.autoType, through a
     * HashSet, so a duplicate appears once and the order is unspecified.
     */
    fun getTypeIdsWith(typeAutoId: Int = AccountManager.autoType): List<Int> {
        val result = HashSet<Int>()
        result.addAll(getTypeIds())
        result.add(typeAutoId)
        return result.toList()
    }

    /**
     * Получить идентификаторы категорий
     */
    fun getTypeIds(): Set<Int> {
        return PultSettings.apAvailableIds
    }

    /**
     * Есть ли категории
     */
    fun hasTypeIds(): Boolean {
        return this.getTypeIds().isNotEmpty()
    }
}
