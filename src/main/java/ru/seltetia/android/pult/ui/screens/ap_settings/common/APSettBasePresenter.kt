/*
 * Holds the order-selection settings shared by the settings presenters in a single OrderSettings
 * state, whose options and tariff classes are toggled by user taps and by server data. A rule
 * stops option taps from checking "dis_nal" and "dis_beznal" together. A class tap is refused
 * while that class's required options are unmet, and the subclass is then asked to show those
 * options. reloadOptions rebuilds the class list from city rate data, and the ILS methods change
 * IlsSettings and report the resulting enabled state through abstract callbacks.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.common

import java.util.concurrent.TimeUnit
import moxy.MvpPresenter
import moxy.MvpView
import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiFragment.Category
import unnamed.AccountManager
import unnamed.CardTypes
import unnamed.IlsSettings
import unnamed.OrderSettings
import unnamed.Product
import unnamed.RadiusSteps
import unnamed.PultSettings

abstract class APSettBasePresenter<T : MvpView> : MvpPresenter<T>() {

    /**
     * Starts with the minimum radius in its first two values, and with empty option, class and map
     * collections.
     */
    var state = OrderSettings(
        RadiusSteps.getMinRadiusMeters(), RadiusSteps.getMinRadiusMeters(), true, ArrayList(), emptyList(), emptyMap(), -1
    )
    /**
     * Snapshot taken from the initial state at construction; nothing in this class updates it
     * afterwards.
     */
    var savedState = state.clone()
    /**
     * Radius values that selectDefaultAt indexes into.
     */
    val defaultIds = RadiusSteps.buildRadiusList()

    abstract fun onIlsOrdersChanged(value: Boolean)
    abstract fun showRequiredOptions(typeAutoId: Int, options: List<Product>, selectedIds: List<Int>)
    abstract fun onCarClassSelected(at: Int)
    abstract fun onIlsEnabled()

    // "dis_nal" and "dis_beznal" cannot be checked at the same time
    fun isMutuallyExclusiveAllowed(id: String): Boolean {
        // Any id outside the pair returns true at once. For the pair, the check fails only when
        // the partner option exists and is checked: with "dis_beznal" checked, asking about
        // "dis_nal" gives false.
        val conflictingId = when (id) {
            "dis_nal" -> "dis_beznal"
            "dis_beznal" -> "dis_nal"
            else -> return true
        }
        val conflictingOpt = state.options.find { it.uniqName == conflictingId }
        val isConflictingSelected = conflictingOpt?.isChecked == true
        return !isConflictingSelected
    }

    fun isRequirementMissing(reqOpts: List<Product>): Boolean {
        if (reqOpts.isEmpty()) return false
        // The requirement is met when at least one checked option has an optId equal to a required
        // product id; for example, required ids 5 and 7 with option 7 checked gives false.
        return !state.options.any { opt ->
            opt.isChecked && reqOpts.any { reqOpt -> reqOpt.id == opt.optId }
        }
    }
    /**
     * Options with optId -1 are skipped, so only real ids that appear in the required list are
     * returned.
     */
    fun collectSelectedIds(reqOpts: List<Product>): List<Int> {
        return state.options
            .filter { it.isChecked && it.optId != -1 }
            .filter { reqOpts.any { product -> product.id == it.optId } }
            .map { it.optId }
    }

    /**
     * Stops at the first checked class with unmet requirements, shows its options and returns
     * false; true means that every checked class is satisfied.
     */
    fun checkRequiredGroups(): Boolean {
        state.classes.forEach { cls ->
            if (cls.isChecked && isRequirementMissing(cls.requiredOptions)) {
                showRequiredOptions(cls.id, cls.requiredOptions, collectSelectedIds(cls.requiredOptions))
                return false
            }
        }
        return true
    }

    fun onOptionSelected(what: Category, id: String): Boolean {
        return when (what) {
            Category.OPTIONS -> {
                val option = state.options.find { it.uniqName == id }
                val actualChanged = when {
                    // Unknown or non-editable options never flip, and neither does an option whose
                    // partner is checked.
                    option == null || !option.isEditable -> false
                    !isMutuallyExclusiveAllowed(id) -> false
                    else -> { option.isChecked = !option.isChecked; true }
                }
                // Runs even when nothing flipped, so each option's isAvailable is recomputed after
                // every tap.
                refreshAvailability()
                actualChanged
            }
            Category.CAR_CLASSES -> {
                // Class ids arrive as strings, and a non-numeric id is rejected.
                val classId = id.toIntOrNull() ?: return false
                state.classes.find { it.id == classId }?.let { cls ->
                    return when {
                        !cls.isEditable -> false
                        // Only checking is guarded. Unchecking an editable class always succeeds,
                        // while checking one with unmet requirements opens the requirement options
                        // with the ids already selected and leaves the class unchecked.
                        !cls.isChecked && isRequirementMissing(cls.requiredOptions) -> {
                            showRequiredOptions(classId, cls.requiredOptions, collectSelectedIds(cls.requiredOptions))
                            false
                        }
                        else -> { cls.isChecked = !cls.isChecked; true }
                    }
                }
                // Reached when no class has the parsed id.
                false
            }
            else -> false
        }
    }

    fun enableIlsOrdersDefault() {
        // Snoozes for two days, which is 2880 minutes, then reads the mode back instead of
        // assuming it.
        IlsSettings.snoozeDialog(IlsSettings.IlsKey.ILS_ORDERS, TimeUnit.DAYS.toMinutes(2).toInt())
        val isEnabled = IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED
        onIlsOrdersChanged(isEnabled)
    }

    fun setIlsOrdersDuration(minutes: Int) {
        IlsSettings.snoozeDialog(IlsSettings.IlsKey.ILS_ORDERS, minutes)
        val isEnabled = IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED
        onIlsOrdersChanged(isEnabled)
    }

    fun selectDefaultAt(atRadius: Int) {
        // An out-of-range index falls back to the first radius, and an empty list skips both the
        // store and the callback. For example, index 10 on a three-item list stores the first
        // value but still passes 10 to onCarClassSelected.
        val id = defaultIds.getOrNull(atRadius) ?: defaultIds.firstOrNull()
        if (id != null) {
            state.radius = id
            onCarClassSelected(atRadius)
        }
    }

    fun applyServerOptions(typeAutoId: Int, map: Map<Int, Boolean>): Boolean {
        var updated = false
        state.options.forEach { opt ->
            if (opt.optId != -1 && map.containsKey(opt.optId)) {
                // Counts as an update whenever the map has the key, even if the value is
                // unchanged.
                opt.isChecked = map[opt.optId] ?: opt.isChecked
                updated = true
            }
        }
        // The server's class is only ever checked here, never unchecked; the method returns true
        // if any option or this class was touched.
        val element = state.classes.firstOrNull { it.id == typeAutoId }
        if (element != null && !element.isChecked) {
            element.isChecked = true
            updated = true
        }
        return updated
    }

    fun refreshAvailability() {
        // Each option is unavailable exactly while its mutually exclusive partner is checked.
        state.options.forEach { it.isAvailable = isMutuallyExclusiveAllowed(it.uniqName) }
    }

    fun reloadOptions() {
        val processed = hashSetOf<Int>()
        // The account's own auto type always counts as selected, even when no class has that id.
        val selectedIds = hashSetOf(AccountManager.getAutoType())
        state.classes.forEach { c ->
            c.isEditable = true
            processed.add(c.id)
            // Classes flagged as forwarded from a replacement are not used as roots for further
            // replacements.
            if (c.isChecked && !c.isForwardedFromApReplacement) {
                selectedIds.add(c.id)
            }
        }
        // Replacement tariffs of the selected ones are shown as checked, non-editable classes
        selectedIds.forEach { id ->
            val rootRate = PultSettings.getCityRatesMap()?.get(id)
            // A root rate qualifies only when its reqOptions list exists and is empty and it names
            // at least one replacement; a null reqOptions list fails the check.
            if (rootRate != null && rootRate.reqOptions?.isEmpty() == true && rootRate.apReplacement.isNotEmpty()) {
                rootRate.apReplacement.forEach { replId ->
                    val innerRate = PultSettings.getCityRatesMap()?.get(replId)
                    if (innerRate?.reqOptions?.isEmpty() == true) {
                        // A replacement that is already listed is locked as checked. Otherwise it
                        // is created once, and the processed set stops duplicates when two roots
                        // share a replacement.
                        if (processed.contains(replId)) {
                            state.classes.find { it.id == replId }?.let {
                                it.isEditable = false
                                it.isChecked = true
                            }
                        } else {
                            processed.add(replId)
                            val title = CardTypes.getTypeName(replId)
                            val newClass = OrderSettings.TariffClass(
                                replId, title, true, emptyList(), false, true,
                                PultSettings.getCityOrders()?.firstOrNull { it.id == replId }?.category
                            )
                            // New replacement classes are inserted at the front of the list.
                            state.classes.add(0, newClass)
                        }
                    }
                }
            }
        }
        // Only the allowed tariff remains, checked and locked
        state.onlyThisTariffIdAllowed?.let { onlyId ->
            state.classes.removeAll { it.id != onlyId }
            // If the allowed id is not in the list, removeAll empties it and nothing is left to
            // lock.
            state.classes.forEach {
                it.isChecked = true
                it.isEditable = false
            }
        }
    }

    /**
     * When ILS orders are already enabled, the subclass handles it through onIlsEnabled and
     * nothing is toggled here; otherwise the mode is toggled and the new state is reported.
     */
    fun toggleIlsOrders() {
        if (IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED) {
            onIlsEnabled()
        } else {
            IlsSettings.toggleDialog(IlsSettings.IlsKey.ILS_ORDERS)
            val isEnabled = IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED
            onIlsOrdersChanged(isEnabled)
        }
    }

}
