/*
 * Builds an admin and debug screen whose buttons, check boxes and radio groups each read or change
 * one stored setting, drive the location simulator, or start background work. onCreateView
 * inflates the layout, wires every control to a private handler, and loads the controls' initial
 * state from DebugSettings and PultSettings. Slow work runs on a coroutine scope owned by the
 * fragment, on the IO dispatcher. The two log-sending handlers share one job field, so only one
 * send runs at a time. Both dialogs are created lazily, reused on later clicks and dismissed in
 * onDestroy, and every handler reports its result with a toast.
 */
package unnamed

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileWriter
import java.io.OutputStreamWriter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper

class AdminDataFragment : BaseFragment() {
    /**
     * Shared by sendLogs and sendConsoleLogs: a new send starts only when this is null or no
     * longer active, so a today, yesterday or console send blocks the other two until it ends.
     */
    private var sendJob: Job? = null
    /**
     * Created on the first click of the progress button and then reused, so repeated clicks never
     * stack dialogs.
     */
    private var progressDialog: ConfirmDialog? = null
    /**
     * Built once, on the first successful showPointPicker call, and kept; its item list and click
     * handler capture the tariff list as it was at that moment.
     */
    private var routeDialog: SelectionDialog? = null
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later clicks can
     * still start work; the handler below absorbs the exception so it never reaches the thread's
     * default handler.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
                + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                // errors of launched jobs are ignored
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Analytics.trackFragmentScreen(this, "AdminDataFragment")
        val view = inflater.inflate(R.layout.admin_data_fragment, container, false)
        view.findViewById<View>(R.id.cacheButon).setOnClickListener { clearCache(it) }
        view.findViewById<View>(R.id.clearAllDataButon).setOnClickListener { clearAllData(it) }
        view.findViewById<View>(R.id.syncDataButon).setOnClickListener { syncData(it) }
        view.findViewById<View>(R.id.logFileButon).setOnClickListener { onSendTodayLogsClick(it) }
        view.findViewById<View>(R.id.logFileYesterdayButton)
            .setOnClickListener { onSendYesterdayLogsClick(it) }
        view.findViewById<View>(R.id.consoleLogFileButon)
            .setOnClickListener { onConsoleLogsClick(it) }
        view.findViewById<View>(R.id.clearLocationButon).setOnClickListener { clearLocationCache(it) }
        view.findViewById<View>(R.id.resetLocationSimulatorButon)
            .setOnClickListener { resetLocationHelper(it) }
        view.findViewById<View>(R.id.sendRouteButon).setOnClickListener { sendActiveOrderPoints(it) }
        view.findViewById<View>(R.id.errorAllButon).setOnClickListener { showErrorMessage(it) }
        view.findViewById<View>(R.id.checkSetLocationButton)
            .setOnClickListener { checkLocationSet(it) }
        view.findViewById<View>(R.id.setZeroLocationButton).setOnClickListener { setZeroLocation(it) }
        view.findViewById<View>(R.id.requestPermissionButton)
            .setOnClickListener { requestStoragePermission(it) }
        view.findViewById<View>(R.id.showProgressDialogButton)
            .setOnClickListener { showProgressDialog(it) }
        // Each check box here has its own separate button that toggles it, so calling setChecked
        // to load the stored value never runs a handler and never writes the setting back.
        val volumeLevelChangeAction = view.findViewById<CheckBox>(R.id.allowVolumeLevelChangeCheckBox)
        view.findViewById<View>(R.id.allowVolumeLevelChangeButton)
            .setOnClickListener { onFirstOptionClick(volumeLevelChangeAction, it) }
        volumeLevelChangeAction.setChecked(DebugSettings.isVolumeLevelChangeAllowed())
        val takeOnePhoneDebug = view.findViewById<CheckBox>(R.id.takeOnePhoneDebugCheckBox)
        view.findViewById<View>(R.id.takeOnePhoneDebugButton)
            .setOnClickListener { onSecondOptionClick(takeOnePhoneDebug, it) }
        takeOnePhoneDebug.setChecked(DebugSettings.isTakeOnePhoneDebug())
        val useLocalPaymentServer = view.findViewById<CheckBox>(R.id.useLocalPaymentServerCheckBox)
        view.findViewById<View>(R.id.useLocalPaymentServerButon)
            .setOnClickListener { onThirdOptionClick(useLocalPaymentServer, it) }
        useLocalPaymentServer.setChecked(DebugSettings.isUseLocalPaymentServer())

        val testRegAutoFields = view.findViewById<CheckBox>(R.id.testRegistrationAutoFieldsCheckBox)
        view.findViewById<View>(R.id.testRegistrationAutoFieldsButon)
            .setOnClickListener { onFourthOptionClick(testRegAutoFields, it) }
        testRegAutoFields.setChecked(DebugSettings.isTestRegAutoFields())
        view.findViewById<View>(R.id.showTariffPickerButon).setOnClickListener { onPointPickerClick(it) }
        // This listener is set before the stored mode is checked below, so checking that button
        // calls onModeChanged at once, and it writes the same mode value back.
        view.findViewById<RadioGroup>(R.id.selectModeRg)
            .setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
                onModeChanged(
                    group,
                    checkedId
                )
            }
        // Stored modes 0, 1 and 2 select the tariff-and-extended, tariff and extended buttons; any
        // other value leaves no button checked.
        when (PultSettings.mode) {
            0 -> {
                view.findViewById<RadioButton>(R.id.selectModeTariffAndExtRb).isChecked = true
            }

            1 -> {
                view.findViewById<RadioButton>(R.id.selectModeTariffRb).isChecked = true
            }

            2 -> {
                view.findViewById<RadioButton>(R.id.selectModeExtTariffRb).isChecked = true
            }

            else -> {}
        }
        view.findViewById<View>(R.id.copyPushIdView).setOnClickListener { copyMessagingToken(inflater, it) }
        // The button is checked before the listener is attached at the next step, so the "apply on
        // the next launch" toast is not shown when the screen opens. Any stored value other than
        // the NEW_YEAR ordinal, including the -1 written for basic, selects the basic button.
        if (DebugSettings
                .getDecorType() == RealtimeSettingsManager.HolidayCalendar.HolidayType.NEW_YEAR.ordinal
        ) {
            view.findViewById<RadioButton>(R.id.selectDecorTypeNewYearRb).isChecked = true
        } else {
            view.findViewById<RadioButton>(R.id.selectDecorTypeBasicRb).isChecked = true
        }
        view.findViewById<RadioGroup>(R.id.decorTypeRg).setOnCheckedChangeListener { group, checkedId ->
            onThemeChanged(
                group,
                checkedId
            )
        }
        view.findViewById<View>(R.id.enableDebugModeBtn).setOnClickListener { enableDebugMode(it) }
        return view
    }

    /**
     * Dismisses whichever dialogs were created so they do not outlive the fragment; either field
     * may still be null if its button was never used.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (routeDialog != null) {
            routeDialog!!.dismiss()
        }
    }

    /**
     * Reads the stored messaging token; both a missing value (null) and an empty string lead to
     * the "ID is empty" toast instead of a copy.
     */
    private fun copyMessagingToken(inflater: LayoutInflater, v: View) {
        val id =
            AppSettings.SettingsAccess.getString("NOTIFICATION_MESSAGING_TOKEN", null)
        if (id != null && !id.isEmpty()) {
            DeviceUtils.copyToClipboard(inflater.context, id)
            ToastHelper.showMessage(v.context, "Copied")
        } else {
            ToastHelper.showMessage(v.context, "ID is empty")
        }
    }

    private fun enableDebugMode(v: View) {
        ToastHelper.showMessage(v.context, "Ok")
        // Shows "Ok" first, then calls CryptoManager.disableAes with true.
        CryptoManager.disableAes(true)
    }

    private fun clearCache(v: View) {
        // The command runs on an IO thread. context is read again when it finishes because the
        // fragment may have been detached by then, and in that case Fragment.getContext returns
        // null and no toast is shown.
        scope.launch {
            // Uses the clicked view's context, captured when the button was clicked, not the
            // fragment's current context.
            CommandProcessor.executeCommand(v.context, CommandProcessor.Command.CLEAR_CACHE)
            context?.let { ToastHelper.showMessage(it, "OK") }
        }
    }

    private fun clearAllData(v: View) {
        scope.launch {
            CommandProcessor.executeCommand(v.context, CommandProcessor.Command.CLEAR_ALL_DATA)
            context?.let { ToastHelper.showMessage(it, "OK") }
        }
    }

    private fun clearLocationCache(v: View) {
        LogManager.startSession()
        ToastHelper.showMessage(requireContext(), "OK")
    }

    private fun resetLocationHelper(v: View) {
        LocationHelper.LocationSimulator.reset()
        ToastHelper.showMessage(v.context, "OK")
    }

    private fun sendActiveOrderPoints(v: View) {
        // Addresses without a location are dropped by mapNotNull. For example, an order with three
        // addresses, one without a location, passes two points on, and calculateRoute needs at
        // least two to send a request.
        val order = ExecutingOrders.getExecutingOrder()
        if (order != null) {
            calculateRoute(order.addresses.mapNotNull { it.location })
        } else {
            ToastHelper.showMessage(v.context, "Error, no active order")
        }
    }

    private fun showErrorMessage(v: View) {
        ToastHelper.showMessage(v.context, "ERROR")
    }

    private fun checkLocationSet(v: View) {
        // A false result is reported with the hint that a coordinate has to be set on the map
        // first.
        if (LocationHelper.LocationSimulator.enableDynamicLocation()) {
            ToastHelper.showMessage(v.context, "OK")
        } else {
            ToastHelper.showMessage(
                v.context,
                "Before use, you must specify the coordinate manually, through the map!"
            )
        }
    }

    private fun setZeroLocation(v: View) {
        // Sets the simulator to a fixed point at latitude 0 and longitude 0, tagged with the GPS
        // provider name.
        val location: Location = Location(LocationManager.GPS_PROVIDER)
        location.setLatitude(0.0)
        location.setLongitude(0.0)
        LocationHelper.LocationSimulator.setFixedLocation(location)
        ToastHelper.showMessage(v.context, "OK")
    }

    private fun requestStoragePermission(v: View) {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        val baseActivity: BaseActivity = requireActivity() as BaseActivity
        // From Q on, the export goes through MediaStore and runs whatever result the callback
        // reports. Before Q, it runs only when the permission is granted.
        baseActivity.requestPermissions(
            { granted: Boolean ->
                if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // exportErrors runs synchronously on the callback's thread, so the toast
                    // appears only after the file has been written or, before Q, after the share
                    // chooser has been started.
                    exportErrors()
                    ToastHelper.showMessage(requireContext(), "File saved to Downloads")
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun showProgressDialog(v: View) {
        // The dialog is created only once, and clear() is called on the kept instance on every
        // click, including the first one.
        if (progressDialog == null) {
            progressDialog = SoundTestDialog.createDialog(v.context)
        }
        progressDialog?.clear()
    }

    private fun onFirstOptionClick(volumeLevelChangeAction: CheckBox, v: View) {
        // Toggles first and then saves the check box's new state, so the stored value always
        // matches the box after the click; the three option handlers below follow the same order.
        volumeLevelChangeAction.toggle()
        DebugSettings
            .setVolumeLevelChangeAllowed(volumeLevelChangeAction.isChecked())
    }

    private fun onSecondOptionClick(optionCheckBox: CheckBox, v: View) {
        optionCheckBox.toggle()
        DebugSettings.setTakeOnePhoneDebug(optionCheckBox.isChecked())
    }

    private fun onThirdOptionClick(optionCheckBox: CheckBox, v: View) {
        optionCheckBox.toggle()
        DebugSettings.setUseLocalPaymentServer(optionCheckBox.isChecked())
    }

    private fun onFourthOptionClick(optionCheckBox: CheckBox, v: View) {
        optionCheckBox.toggle()
        DebugSettings.setTestRegAutoFields(optionCheckBox.isChecked())
    }

    private fun syncData(v: View) {
        // Reloads at once and then asks for a delayed reload. The boolean passed to the callback
        // is ignored, so "OK" is shown whatever the delayed reload reports.
        PultSettings.reload(v.context)
        PultSettings.reloadDelayed { _: Boolean ->
            ToastHelper.showMessage(v.context, "OK")
        }
    }

    private fun onSendTodayLogsClick(v: View) {
        // The day offset goes to LogManager.hasOldLogs: 0 for today, and -1 for yesterday in the
        // next handler.
        sendLogs(0)
    }

    private fun onSendYesterdayLogsClick(v: View) {
        sendLogs(-1)
    }

    private fun onConsoleLogsClick(v: View) {
        sendConsoleLogs()
    }

    private fun sendConsoleLogs() {
        // isActive != true is also true when no send has ever started (null), so the first click
        // always launches a job. The toast only reflects the boolean returned by hasPendingLogs.
        if (sendJob?.isActive != true) {
            sendJob = scope.launch {
                if (LogManager.hasPendingLogs()) {
                    context?.let { ToastHelper.showMessage(it, "Console logs sent") }
                } else {
                    context?.let { ToastHelper.showMessage(it, "Can't send console logs") }
                }
            }
        } else {
            context?.let { ToastHelper.showMessage(it, "Wait, smth already sending") }
        }
    }

    private fun sendLogs(subDays: Int) {
        // Same guard as sendConsoleLogs, on the same job; the toast follows the boolean returned
        // by hasOldLogs for the given day offset.
        if (sendJob?.isActive != true) {
            sendJob = scope.launch {
                if (LogManager.hasOldLogs(subDays)) {
                    context?.let { ToastHelper.showMessage(it, "Logs sent") }
                } else {
                    context?.let { ToastHelper.showMessage(it, "Can't send logs") }
                }
            }
        } else {
            context?.let { ToastHelper.showMessage(it, "Wait, smth already sending") }
        }
    }

    /**
     * Export all errors
     */
    private fun exportErrors() {
        // Each collected entry becomes one line with its three fields separated by " | ", sorted
        // by the first field. The second field is passed to getString, so it must be a valid
        // string resource id or getString throws.
        val errorsText = ErrorCodes.collectErrorFields()
            .sortedBy { it.first }
            .joinToString("\n") { "${it.first} | ${getString(it.second)} | ${it.third}" }
        // Used only by the pre-Q branch; from Q on, the file is located by the MediaStore columns
        // below.
        val filePath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/pult_errors.txt"

        // From Q on, a Downloads entry is inserted through MediaStore. If insert returns null, the
        // let block is skipped and nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "pult_errors.txt")
                put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            val contentResolver = requireContext().contentResolver
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)?.let {
                // Closing the writer pushes its encoded characters into the stream before use
                // closes the stream at the end of the block.
                contentResolver.openOutputStream(it).use { outputStream ->
                    OutputStreamWriter(outputStream!!).apply {
                        write(errorsText)
                        close()
                    }
                }
            }
        } else {
            // Before Q, the file is written directly to the public Downloads folder, replacing any
            // earlier copy (append is false). It is then shared through a FileProvider uri, whose
            // authority must match a provider declared for the app.
            val file = File(filePath)
            val fileWriter = FileWriter(file, false)
            fileWriter.write(errorsText)
            fileWriter.flush()
            fileWriter.close()
            val path =
                FileProvider.getUriForFile(requireContext(), "ru.seltetia.android.pult.provider", file)
            val fileIntent = Intent(Intent.ACTION_SEND)
            fileIntent.type = "text/*"
            fileIntent.putExtra(Intent.EXTRA_STREAM, path)
            requireContext().startActivity(Intent.createChooser(fileIntent, "All errors"))
        }
    }

    private fun onPointPickerClick(view: View) {
        showPointPicker()
    }

    private fun showPointPicker() {
        // A null or empty tariff list shows an error toast and returns before any dialog is built.
        val pointsList = PultSettings.getTariffsList()
        if (pointsList.isNullOrEmpty()) {
            context?.let { ToastHelper.showErrorMessage(it, "Empty") }
            return
        }
        if (routeDialog == null) {
            // Without an attached context the method returns and routeDialog stays null, so the
            // next click tries again.
            val ctx: Context = context ?: return
            routeDialog = SelectionDialog.newBuilder(ctx)
                .setTitle(R.string.title_locations)
                .setItemsFromStrings(pointsList.map { it.name })
                .setNegativeButton(R.string.ok) {
                    // When nothing is selected, the index is -1. getOrNull also covers an index
                    // beyond the captured list, and a city without a location is skipped
                    // silently.
                    val pointIndex: Int = routeDialog?.selectedIndex ?: -1
                    if (pointIndex >= 0) {
                        val city: City? = pointsList.getOrNull(pointIndex)
                        val location = city?.point
                        if (city != null && location != null) {
                            LocationHelper.LocationSimulator.setFixedLocation(location.toLocation())
                            ToastHelper.showMessage(ctx, city.name + " OK")
                        }
                    }
                }
                .setPositiveButton(R.string.cancel).build()
        }
        // Runs on every click, on the new or the reused dialog, so a second click reuses the first
        // dialog and its captured list.
        routeDialog?.clear()
    }

    /**
     * Maps the checked radio id to the stored mode 0, 1 or 2; any other id leaves the mode
     * unchanged.
     */
    fun onModeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.selectModeTariffAndExtRb -> {
                PultSettings.mode = 0
            }

            R.id.selectModeTariffRb -> {
                PultSettings.mode = 1
            }

            R.id.selectModeExtTariffRb -> {
                PultSettings.mode = 2
            }
        }
    }

    /**
     * The values written here must match the check in onCreateView: -1 for basic, and the NEW_YEAR
     * ordinal for the holiday decor.
     */
    private fun onThemeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.selectDecorTypeBasicRb -> {
                DebugSettings.setDecorType(-1)
                ToastHelper.showMessageRes(group!!.context, R.string.apply_on_the_next_launch)
            }

            R.id.selectDecorTypeNewYearRb -> {
                DebugSettings.setDecorType(
                    RealtimeSettingsManager.HolidayCalendar.HolidayType.NEW_YEAR.ordinal)
                ToastHelper.showMessageRes(group!!.context, R.string.apply_on_the_next_launch)
            }
        }
    }

    /**
     * Routes need at least two points; with fewer, no request is sent. On success, route_geometry
     * is read with optString, which gives an empty string if the key is missing. The parsed points
     * start a simulated track on a mutable copy, and an empty result is reported the same way as a
     * request failure.
     */
    private fun calculateRoute(points: List<GeoPoint>) {
        if (points.size > 1) {
            RequestSender.sendAsync(
                ApiRequest.Route.create(points),
                { response: JSONObject ->
                    val routeGeometry = response.optString("route_geometry")
                    val locationPoints: List<GeoPoint> = RouteGeometry.parseRoute(
                        routeGeometry,
                        6.0
                    )
                    if (!locationPoints.isEmpty()) {
                        LocationHelper.LocationSimulator.startTrack(locationPoints.toMutableList())
                        context?.let { ToastHelper.showMessage(it, "OK") }
                    } else {
                        context?.let {
                            ToastHelper.showMessage(
                                it,
                                "Can't calculate a route, try again"
                            )
                        }
                    }
                },
                { _, _ ->
                    context?.let { ToastHelper.showMessage(it, "Can't calculate a route, try again") }
                }
            )
        } else {
            // This runs on the click itself, before any request, so the fragment is still attached
            // and requireContext does not throw.
            ToastHelper.showMessage(requireContext(), "Points count < 2")
        }
    }
}
