/*
 * Yields the services whose lowercased id is in ALLOWED_WCITY, filtering again on every call.
 */
package unnamed

object CityFilter : () -> List<AppType> by {
  ServiceFormFields.services.filter {
    it.id.lowercase() in BuildConstants.ALLOWED_WCITY
  }
}
