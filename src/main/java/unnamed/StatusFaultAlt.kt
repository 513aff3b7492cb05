/*
 * Separate StatusBase subtype that hands its integer status to the base.
 */
package unnamed

class StatusFaultAlt(status: Int) : StatusBase(status)
