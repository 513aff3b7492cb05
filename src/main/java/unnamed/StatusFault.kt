/*
 * StatusBase subtype that passes its integer status unchanged to the base.
 */
package unnamed

class StatusFault(status: Int) : StatusBase(status)
