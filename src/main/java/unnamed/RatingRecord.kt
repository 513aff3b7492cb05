/*
 * Bundles a rating, a type code and a Calendar date as read-only properties.
 */
package unnamed

import java.util.Calendar

class RatingRecord(val rating: Int, val type: Int, val date: Calendar)
