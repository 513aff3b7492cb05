/*
 * Shows a message dialog on the hosting registration activity that summarises the phone or driver
 * id and the city.
 */
package unnamed

import ru.seltetia.android.pult.ui.activity.registration.BaseRegistrationActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

open class RegistrationInfoFragment : BaseFragment() {
    fun updateInfo() {
        // Does nothing when the fragment is detached or when the host is not a
        // BaseRegistrationActivity.
        val act = activity ?: return
        if (act is BaseRegistrationActivity) {
            val prefix = when (act) {
                is RegistrationDriverActivity -> "Registration: Driver"
                is RegistrationAutoActivity -> "Registration: Vehicle"
                else -> "Registration: Unknown"
            }
            val details = act.registrationDetails
            // Phone takes precedence; the driver id is only used when no phone is set
            val maskField = when {
                !details.phone.isNullOrEmpty() -> "${details.phone}\n"
                !details.driverId.isNullOrEmpty() -> "driverId=${details.driverId}\n"
                else -> ""
            }
            // Example: phone "123", cityId 5 and a null cityType give "123" on one line and then
            // "city=5 null", because a null name prints as null.
            val text = "${maskField}city=${details.cityId} ${details.cityType?.name}"
            act.showMessageDialog(
                prefix,
                text,
                details.cityId,
                details.cityType
            )
        }
    }
}
