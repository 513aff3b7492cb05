/*
 * Maps a template to 1000 plus its index in the priority list, or to 0 when it is absent.
 */
package unnamed

internal object TemplatePriorityKey : Function1<PhoneCountry, Int> {
    override operator fun invoke(template: PhoneCountry): Int {
        var `val` = PhoneTemplateManager.getPriorityCountries().indexOf(template.countryIsoCode)
        if (`val` != -1) {
            `val` = `val` + 1000
        } else {
            `val` = 0
        }
        return `val`
    }
}
