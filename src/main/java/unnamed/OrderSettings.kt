/*
 * Holds one driver's order settings: the search radii, the tariff classes and options with their
 * check states, the option-state map and the gruz_* flags and count. The camel-case properties
 * read and write the snake_case constructor fields, so both names always see the same value. clone
 * builds new TariffClass and TariffOption objects plus a new map, so toggling a check state on the
 * copy leaves the original as it was. equals then compares the two field by field, with classes
 * and options compared by their own equals.
 */
package unnamed

import java.util.ArrayList

class OrderSettings(
        var radius_meters: Int,
        var radius_tm_meters: Int,
        val radiusSelectionEnabled: Boolean,
        val classes: ArrayList<TariffClass>,
        val options: List<TariffOption>,
        val current_options_states: Map<String, Boolean>,

        val onlyThisTariffIdAllowed: Int?,

        var gruz_driver_loader: Boolean = false,
        var gruz_driver_help: Boolean = false,
        var gruz_loaders_count: Int = 0
) : Cloneable {
    /** The names the settings screens use (APSettBasePresenter, the taxi and cargo screens). */
    var radius: Int
        get() = radius_meters
        set(value) { radius_meters = value }
    /**
     * autoCall is another name for gruz_driver_loader, so setting either one changes the other.
     */
    var autoCall: Boolean
        get() = gruz_driver_loader
        set(value) { gruz_driver_loader = value }
    /**
     * doorToDoor reads and writes gruz_driver_help.
     */
    var doorToDoor: Boolean
        get() = gruz_driver_help
        set(value) { gruz_driver_help = value }
    /**
     * position reads and writes gruz_loaders_count.
     */
    var position: Int
        get() = gruz_loaders_count
        set(value) { gruz_loaders_count = value }
    val currentOptionsStates get() = current_options_states

    /** The auto panel takes orders when at least one class is enabled for it ("ap_en"). */
    fun ordersEnabled(): Boolean = classes.any { it.is_checked }

    /** Its radius button is shown when the search radius may be chosen ("md"). */
    fun buttonEnabled(): Boolean = radiusSelectionEnabled

    /**
     * Two classes are equal when id and is_checked match; name, req_opts, is_editable and the
     * other fields are ignored.
     */
    class TariffClass(
            val id: Int,
            val name: String,
            var is_checked: Boolean,
            val req_opts: List<Product>,
            var is_editable: Boolean,
            val forwardedFromApReplacement: Boolean,
            val internalCategory: Int?
    ) : Cloneable {
        var isChecked: Boolean
            get() = is_checked
            set(value) { is_checked = value }
        var isEditable: Boolean
            get() = is_editable
            set(value) { is_editable = value }
        val requiredOptions get() = req_opts
        val isForwardedFromApReplacement get() = forwardedFromApReplacement

        /**
         * The new instance is given the same req_opts list object, so changes to that list show in
         * both the copy and the original.
         */
        public override fun clone(): TariffClass {
            return TariffClass(id, name, is_checked, req_opts, is_editable, forwardedFromApReplacement, internalCategory)
        }

        override fun equals(other: Any?): Boolean {
            if (other is TariffClass) {
                return id == other.id &&
                        is_checked == other.is_checked
            }
            return false
        }

    }

    /**
     * Two options are equal when uniq_name and is_checked match; opt_id, name, is_editable and
     * available are ignored.
     */
    class TariffOption(
            val uniq_name: String,
            val opt_id: Int,
            val name: String,
            var is_checked: Boolean,
            val is_editable: Boolean,
            var available: Boolean = true
    ) : Cloneable {
        var isChecked: Boolean
            get() = is_checked
            set(value) { is_checked = value }
        val isEditable get() = is_editable
        val optId get() = opt_id
        val uniqName get() = uniq_name
        var isAvailable: Boolean
            get() = available
            /**
             * On the JVM, a property named isAvailable gets a setter called setAvailable, which is
             * the same signature as the setter of the available field. The rename to
             * assignAvailable avoids that clash.
             */
            @JvmName("assignAvailable") set(value) { available = value }

        public override fun clone(): TariffOption {
            return TariffOption(uniq_name, opt_id, name, is_checked, is_editable, available)
        }

        override fun equals(other: Any?): Boolean {
            if (other is TariffOption) {
                return uniq_name == other.uniq_name &&
                        is_checked == other.is_checked
            }
            return false
        }
    }

    /**
     * The copy gets a new classes ArrayList and a new options list, each filled with cloned
     * elements, and a new map from toMap. Radii, flags and the tariff id are values, so they are
     * copied directly.
     */
    public override fun clone(): OrderSettings {
        return OrderSettings(
                radius_meters,
                radius_tm_meters,
                radiusSelectionEnabled,
                classes.map { it.clone() }.toCollection(ArrayList()),
                options.map { it.clone() },
                current_options_states.toMap(),
                onlyThisTariffIdAllowed,
                gruz_driver_loader,
                gruz_driver_help,
                gruz_loaders_count
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is OrderSettings) return false
        // List equality checks elements in order. So the same classes with the same check states,
        // listed in a different order, make the settings unequal.
        return radius_meters == other.radius_meters &&
                radius_tm_meters == other.radius_tm_meters &&
                classes == other.classes &&
                options == other.options &&
                current_options_states == other.current_options_states &&
                onlyThisTariffIdAllowed == other.onlyThisTariffIdAllowed &&
                gruz_driver_loader == other.gruz_driver_loader &&
                gruz_driver_help == other.gruz_driver_help &&
                gruz_loaders_count == other.gruz_loaders_count
    }
}
