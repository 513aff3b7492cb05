/*
 * Persists which classes and options are checked, per vehicle id, in a temporary database
 * category, and restores them onto OrderSettings. The stored value is two comma-joined lists
 * separated by '|': class ids first, then option names. saveSettings writes this value and
 * applySelection reads it back. buildSelectionSummary is separate: it produces the checked classes
 * plus only those options whose state differs from currentOptionsStates.
 */
package unnamed

object SelectionSettingsStorage {
    /**
     * With no saved entry nothing changes. Otherwise every class and option is checked exactly
     * when it is listed, so unlisted ones become unchecked. For example, the value "3,7|" checks
     * classes 3 and 7 only and unchecks every option.
     */
    fun applySelection(sett: OrderSettings, id_auto: Int) {
        val selected = loadSelection(id_auto)
        if (selected != null) {
            // restore active filters
            val selected_classes : MutableSet<Int> = hashSetOf()
            selected.first.split(",").forEach {
                // Entries that are not numbers are skipped.
                val v = it.toIntOrNull()
                if (v != null) selected_classes.add(v)
            }
            sett.classes.forEach { cl ->
                cl.isChecked = selected_classes.contains(cl.id)
            }
            // restore active options
            val selected_options : MutableSet<String> = hashSetOf()
            selected.second.split(",").forEach {
                // Splitting an empty option list gives one empty string, which is skipped here so
                // it never matches an option.
                if (it.length > 0) selected_options.add(it)
            }
            sett.options.forEach { opt ->
                opt.isChecked = selected_options.contains(opt.uniqName)
            }
        }
    }

    fun buildSelectionSummary(sett: OrderSettings): StyleSpec {
        val active_filters = sett.classes.filter { it.isChecked }.joinToString(separator = ",") {
            it.id.toString()
        }

        val active_options : String
        if(sett.options.isNotEmpty()){
            val builder = mutableListOf<String>()
            for (o in sett.options) {
                // check states
                if(sett.currentOptionsStates.containsKey(o.uniqName)){
                    if(sett.currentOptionsStates[o.uniqName] == o.isChecked){
                        continue; // default value
                    }
                }
                builder.add(o.uniqName + ":" + Logger.boolToString(o.isChecked))
            }
            if(builder.isNotEmpty()){
                active_options = builder.joinToString(separator = ",")
            } else {
                active_options = ""
            }
        } else{
            active_options = ""
        }
        return StyleSpec(active_filters, active_options)
    }

    fun loadSelection(id_auto: Int): Pair<String, String>? {
        val sett_data = AppDatabase.TemporaryDao.getTemporaryValue(AppDatabase.TemporaryDao.TemporaryCategory.SELECTION_SETTINGS, "$PREFIX_KEY_NAME$id_auto")
        if(sett_data != null) {
            // A value without '|' is taken wholly as the class list, with an empty option list.
            val parts = sett_data.split("|")
            return Pair(parts.getOrNull(0) ?: "", parts.getOrNull(1) ?: "")
        } else {
            return null
        }
    }

    fun saveSelection(sett: Pair<String, String>, id_auto: Int) {
        AppDatabase.TemporaryDao.putTemporary(AppDatabase.TemporaryDao.TemporaryCategory.SELECTION_SETTINGS, "$PREFIX_KEY_NAME$id_auto", "${sett.first}|${sett.second}")
    }

    fun saveSettings(sett: OrderSettings, id_auto: Int) {
        val active_filters = sett.classes.filter { it.isChecked }.joinToString(separator = ",") {
            it.id.toString()
        }

        val active_options = sett.options.filter { it.isChecked }.joinToString(separator = ",") {
            it.uniqName
        }
        saveSelection(Pair(active_filters, active_options), id_auto)
    }


    private const val PREFIX_KEY_NAME : String = "selection_settings_key_"
}
