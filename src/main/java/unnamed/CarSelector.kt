/*
 * Shows a dialog listing cars from the server and sends the chosen car's id back. show() builds
 * the dialog once, clears it and starts loadCars(). The dialog's selectedIndex is an index into
 * cars, because the options are built from that list in the same order. Touch-outside cancelling
 * is switched on when each request starts and switched off again when it answers. A confirmed
 * selection dispatches ON_NEW_CAR_SELECTED and marks work as started. Any empty list, failed
 * selection or network error shows a toast and dismisses the dialog.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context

internal class CarSelector(val context: Context) {

    private class CarItem(
        val id: String,
        val number: String,
        val isSb: Boolean
    )

    private var dialog: SelectionDialog? = null
    private val cars = ArrayList<CarItem>()

    private fun loadCars() {
        dialog?.setCancelableOnTouchOutside(true)

        RequestSender.send(PultRequests.getAutoList(),
            { response ->
                dialog?.setCancelableOnTouchOutside(false)

                // The list is rebuilt from scratch on each load, so the indices match the new
                // options.
                cars.clear()

                // When can_set is 1, every car is selectable; otherwise only cars with IS_SB equal
                // to 1 are enabled.
                var canBeAnySelected = response.optInt("can_set", 0) == 1

                if(response.has("array")) {
                    val array = response.getJSONArray("array")
                    for (i in 0 until array.length()) {
                        val car = array.getJSONObject(i)

                        val id = car.optString("ID")
                        val number = car.optString("NUMBER")
                        val isSb = car.optInt("IS_SB", 0) == 1

                        cars.add(CarItem(id, number, isSb))
                    }
                }

                // The dialog only gets options if at least one of them can be picked. An empty
                // array, or cars that are all disabled, count as no cars available.
                if(cars.isNotEmpty() && (canBeAnySelected || cars.any { it.isSb })) {
                    dialog?.run {
                        // The old selection is dropped before the new items arrive, so an index
                        // from an earlier list cannot point at the wrong car.
                        setSelectedIndex(-1, false)
                        setItems(cars.map { car ->
                            SelectionDialog.SelectionOption(car.number, canBeAnySelected || car.isSb)
                        })
                    }
                }
                else {
                    ToastHelper.showError(context, ErrorCodes.noCarsAvailable())
                    dismissDialog()
                }
            },
            { _, _ ->
                ToastHelper.showError(context, ErrorCodes.connectionError())
                dismissDialog()
            }
        )
    }

    private fun selectCar(id: String) {
        dialog?.setCancelableOnTouchOutside(true)
        RequestSender.send(PultRequests.setAutoFromList(id),
            { response ->
                dialog?.setCancelableOnTouchOutside(false)
                // Only a status of 1 counts as success. A server custom_msg takes priority over
                // the generic failure text.
                if (response.optInt("status") == 1) {
                    dialog?.dismiss()

                    TransactionCallbacks.dispatchResponse(RequestType.ON_NEW_CAR_SELECTED, BaseResponse(0))
                    WorkStatusManager.markStarted()
                }
                else {
                    val customMessage = response.optString("custom_msg")
                    if(customMessage.isNotEmpty())
                        ToastHelper.showErrorMessage(context, customMessage)
                    else
                        ToastHelper.showError(context, ErrorCodes.carSelectionFailed())
                    dismissDialog()
                }
            },
            { _, _ ->
                dialog?.setCancelableOnTouchOutside(false)
                ToastHelper.showError(context, ErrorCodes.connectionError())
                dismissDialog()
            }
        )
    }

    fun show() {
        if(dialog == null) {
            // The dialog is created once per selector and reused on later calls.
            dialog = SelectionDialog.create(context)
                .setTitle(R.string.selectHelperCar)
                .setMessage(R.string.zaebalsiaKoleso)
                .setNegativeButton(R.string.imeetsia) {
                    // If nothing is selected, the index is -1, and the button neither sends a
                    // request nor dismisses the dialog. An index past the end of cars dismisses
                    // the dialog.
                    val selectedCarId = dialog?.selectedIndex ?: -1
                    if(selectedCarId >= 0)
                        cars.getOrNull(selectedCarId)?.let { selectCar(it.id) } ?: dismissDialog()
                }
                .setPositiveButton(R.string.x7006)
                .build()
        }

        dialog?.clear()
        loadCars()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }
}
