/*
 * Holds an immutable set of conditions for running work: network type, charging, device idle,
 * battery and storage levels, and content URI triggers with their delays. Instances come from the
 * primary constructor, the copy constructor or Builder.build. Builder.build fills in defaults and
 * drops settings the running API level can't honor. Equality and hashing cover all eight fields,
 * so two separately built instances with the same settings compare equal.
 */
package unnamed

import android.net.Uri
import android.os.Build

/**
 * The init block copies each parameter into the property of the same name; -1L is the default for
 * both trigger delays.
 */
class Constraints(
    requiredNetworkType: NetworkType = NetworkType.NOT_REQUIRED,
    requiresCharging: Boolean = false,
    requiresDeviceIdle: Boolean = false,
    requiresBatteryNotLow: Boolean = false,
    requiresStorageNotLow: Boolean = false,
    contentTriggerUpdateDelayMillis: Long = -1L,
    contentTriggerMaxDelayMillis: Long = -1L,
    contentUriTriggers: Set<ContentUriTrigger> = emptySet()
) {
    val requiredNetworkType: NetworkType
    val contentTriggerUpdateDelayMillis: Long
    val contentTriggerMaxDelayMillis: Long
    val requiresCharging: Boolean
    val requiresDeviceIdle: Boolean
    val requiresBatteryNotLow: Boolean
    val requiresStorageNotLow: Boolean
    val contentUriTriggers: Set<ContentUriTrigger>

    /**
     * Creates a new instance of [Constraints].
     *
     * If you want to customise Constraints, use [Constraints.Builder]
     */
    init {
        this.requiresCharging = requiresCharging
        this.requiredNetworkType = requiredNetworkType
        this.requiresDeviceIdle = requiresDeviceIdle
        this.requiresBatteryNotLow = requiresBatteryNotLow
        this.requiresStorageNotLow = requiresStorageNotLow
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis
        this.contentUriTriggers = contentUriTriggers
    }

    /**
     * Returns a copy of other constraints.
     *
     * If you want to customise Constraints, use [Constraints.Builder]
     */
    constructor(other: Constraints) : this(
        other.requiredNetworkType, other.requiresCharging, other.requiresDeviceIdle, other.requiresBatteryNotLow,
        other.requiresStorageNotLow, other.contentTriggerUpdateDelayMillis, other.contentTriggerMaxDelayMillis,
        other.contentUriTriggers
    )

    /**
     * Returns whether any content URI triggers are set.
     *
     * @return `true` if there are content URI triggers, `false` if not
     */
    fun hasContentUriTriggers(): Boolean {
        return contentUriTriggers.isNotEmpty()
    }

    /**
     * A content URI to watch.
     *
     * @property uri         for the content to watch.
     * @property isTriggeredForDescendants whether any modification to the descendants of the
     * `uri` should trigger the work.
     */
    class ContentUriTrigger(val uri: Uri, val isTriggeredForDescendants: Boolean) {
        /**
         * Triggers are equal when both the URI and the descendants flag match. The exact-class
         * check also returns false for null, because null?.javaClass is null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other?.javaClass != ContentUriTrigger::class.java) {
                return false
            }

            val that = other as ContentUriTrigger

            if (this.uri != that.uri) {
                return false
            }

            return isTriggeredForDescendants == that.isTriggeredForDescendants
        }

        /**
         * Combines the same two fields as equals, so equal triggers land in the same hash bucket
         * of a set.
         */
        override fun hashCode(): Int {
            var result = uri.hashCode()
            result = 31 * result + isTriggeredForDescendants.hashCode()
            return result
        }
    }

    /**
     * A Builder for [Constraints].
     *
     * To create an instance of [Constraints],
     * use [Constraints.Builder].
     */
    class Builder {
        /**
         * Builder properties are public vars; only the network type has a chained setter, and the
         * rest are assigned directly.
         */
        var requiredNetworkType: NetworkType = NetworkType.NOT_REQUIRED
        var requiresCharging: Boolean = false
        var requiresDeviceIdle: Boolean = false
        var requiresBatteryNotLow: Boolean = false
        var requiresStorageNotLow: Boolean = false
        var contentTriggerUpdateDelayMillis = -1L
        var contentTriggerMaxDelayMillis = -1L
        /**
         * A LinkedHashSet keeps triggers in insertion order and collapses duplicates, so adding
         * the same URI with the same flag twice stores one trigger.
         */
        val contentUriTriggers: MutableSet<ContentUriTrigger> = LinkedHashSet<ContentUriTrigger>()

        /**
         * Sets the required [NetworkType].
         *
         * By default, it is set to [NetworkType.NOT_REQUIRED].
         *
         * @param networkType the [NetworkType] to use
         * @return the current builder instance
         */
        fun setRequiredNetworkType(networkType: NetworkType): Builder {
            requiredNetworkType = networkType
            return this
        }

        /**
         * Builds the [Constraints].
         *
         * @return the new [Constraints]
         */
        fun build(): Constraints {
            // The locals start at the defaults, so API levels that skip the branch below build
            // with -1L delays.
            var contentTriggerUpdateDelayMillis = -1L
            var contentTriggerMaxDelayMillis = -1L
            val contentUriTriggers: Set<ContentUriTrigger>
            // Content URI triggers and their delays are kept only on API 24 and above. For
            // example, on API 23 a builder holding two triggers produces Constraints whose
            // hasContentUriTriggers returns false.
            if (Build.VERSION.SDK_INT >= 24) {
                // toSet takes a snapshot, so triggers added to the builder afterwards don't reach
                // this Constraints.
                contentUriTriggers = this.contentUriTriggers.toSet()
                contentTriggerUpdateDelayMillis = this.contentTriggerUpdateDelayMillis
                contentTriggerMaxDelayMillis = this.contentTriggerMaxDelayMillis
            } else {
                contentUriTriggers = emptySet<ContentUriTrigger>()
            }

            var requiresDeviceIdle = false
            // The device-idle requirement survives only on API 23 and above; below that it is
            // forced to false.
            if (Build.VERSION.SDK_INT >= 23) {
                requiresDeviceIdle = this.requiresDeviceIdle
            }
            return Constraints(
                requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow,
                requiresStorageNotLow, contentTriggerUpdateDelayMillis, contentTriggerMaxDelayMillis,
                contentUriTriggers
            )
        }
    }

    /**
     * Compares every field; the exact-class check makes null and any other type unequal before the
     * cast.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other?.javaClass != Constraints::class.java) {
            return false
        }

        val that = other as Constraints?

        if (requiresCharging != that!!.requiresCharging) {
            return false
        }
        if (requiresDeviceIdle != that.requiresDeviceIdle) {
            return false
        }
        if (requiresBatteryNotLow != that.requiresBatteryNotLow) {
            return false
        }
        if (requiresStorageNotLow != that.requiresStorageNotLow) {
            return false
        }
        if (contentTriggerUpdateDelayMillis != that.contentTriggerUpdateDelayMillis) {
            return false
        }
        if (contentTriggerMaxDelayMillis != that.contentTriggerMaxDelayMillis) {
            return false
        }
        if (requiredNetworkType != that.requiredNetworkType) {
            return false
        }

        return contentUriTriggers == that.contentUriTriggers
    }

    /**
     * Mixes all fields with the usual multiply-by-31 scheme, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = requiredNetworkType.hashCode()
        result = 31 * result + (if (requiresCharging) 1 else 0)
        result = 31 * result + (if (requiresDeviceIdle) 1 else 0)
        result = 31 * result + (if (requiresBatteryNotLow) 1 else 0)
        result = 31 * result + (if (requiresStorageNotLow) 1 else 0)
        // Each Long is folded into an Int by xoring its high and low halves, as Long.hashCode
        // does. For the default -1L, -1 xor (-1 ushr 32) leaves only the high 32 bits set, so
        // toInt gives 0.
        result =
            31 * result + (contentTriggerUpdateDelayMillis xor (contentTriggerUpdateDelayMillis ushr 32)).toInt()
        result = 31 * result + (contentTriggerMaxDelayMillis xor (contentTriggerMaxDelayMillis ushr 32)).toInt()
        result = 31 * result + contentUriTriggers.hashCode()
        return result
    }

    /**
     * DEFAULT is built straight from the primary constructor, so it skips the API-level
     * adjustments that Builder.build applies.
     */
    companion object {
        /**
         * Returns an instance of [Constraints] with default values.
         */
        @JvmField
        val DEFAULT: Constraints = Constraints()
    }
}
