/*
 * Provides a per-activity helper that the activity calls from its lifecycle callbacks: attach
 * first, then start and resume, and detach at the end. On attach it applies the saved language. It
 * may sign out a registered account whose pending-offer flag is set, and it registers a broadcast
 * receiver that either finishes the activity or recreates it after a theme phase change. On resume
 * it checks the permission groups in a fixed order, shows cached confirmation dialogs, and tries
 * to start the location service. The dialogs, the nested permission handler and the receiver all
 * read the shared activity field, so most calls made before attach do nothing.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import moxy.MvpAppCompatActivity
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.PermissionsHelper
import ru.seltetia.android.pult.service.BaseService
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.EnterActivity
import ru.seltetia.android.pult.ui.activity.OfertaActivity
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout

/**
 * Activities built as dialogs pass dialogActivity = true. They skip the receiver, the text scale,
 * the session check, the permission dialogs and the inset padding. autoThemeEnabled only decides
 * whether the receiver also listens for the time-of-day action.
 */
class ThemeDelegate(
  private val autoThemeEnabled: Boolean,
  private val dialogActivity: Boolean
) {

  /**
   * Created on attach. Until then requestPermissions and onRequestPermissionsResult do nothing.
   */
  private var permissionsHelper: PermissionsHelper? = null
  private var activity: Activity? = null

  /**
   * Each dialog is built on first need and then kept, so later resumes show the same instance
   * instead of stacking new ones.
   */
  private var xiaomiDialog: ConfirmDialog? = null
  private var locationDialog: ConfirmDialog? = null
  private var storageDialog: ConfirmDialog? = null
  private var overlayDialog: ConfirmDialog? = null
  private var fallbackDialog: ConfirmDialog? = null

  /**
   * Set once launching the overlay settings screen throws. After that, DISPLAY_OVER_OTHER is never
   * reported as needed for the rest of this delegate's life.
   */
  private var fallbackShown = false
  private val checker = PermissionGroupHandler()
  private val closeReceiver = WindowEventReceiver()

  /**
   * The order in which showPermissionDialogs checks these groups matters more than the order
   * declared here.
   */
  enum class PermissionGroup {
    LOCATION,
    DISPLAY_OVER_OTHER,
    XIAOMI,
    STORAGE,
    NOTIFICATIONS
  }

  private inner class WindowEventReceiver : ReceiverRegistrar(true) {
    override fun onReceive2(context: Context, intent: Intent) {
      // Only acts on the two actions in the filter built in onActivityAttached. Any other action
      // is ignored.
      when (intent?.action) {
        "ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS" -> activity?.finish()

        "ru.seltetia.android.pult.action.TIME_OF_DAY_CHANGED" -> {
          // Recreation happens only when the theme helper reports that the phase change applied a
          // new theme, and then only if a scale update is also needed.
          if (ThemeHelper.AutoTheme.applyThemeForPhase()) {
            recreateIfRequired()
          }
        }
      }
    }
  }

  companion object {

    /**
     * Both lists depend on the API level, so they are filled once in the init block. On API 33 and
     * above the storage list stays empty, and the STORAGE group is then never requested.
     */
    private val locationPermissions = ArrayList<String>()
    private val storagePermissions = ArrayList<String>()

    init {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // On API 29 and above background location is listed before fine location. The LOCATION
        // group then requires both permissions.
        locationPermissions += Manifest.permission.ACCESS_BACKGROUND_LOCATION
      }
      locationPermissions += Manifest.permission.ACCESS_FINE_LOCATION

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        storagePermissions += Manifest.permission.READ_EXTERNAL_STORAGE
        storagePermissions += Manifest.permission.WRITE_EXTERNAL_STORAGE
      }
    }

    /**
     * Отладочная информация о текущих разрешениях
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun describePermissions(context: Context): String {
      // Builds one line per permission, each starting with a newline, in the form "permission-name
      // result". Lines for a permission that does not exist at this API level are left out.
      var result = ""

      locationPermissions.forEach {
        result += "\n$it ${PermissionsHelper.hasPermissions(context, it)}"
      }

      storagePermissions.forEach {
        result += "\n$it ${PermissionsHelper.hasPermissions(context, it)}"
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        result += "\n${Manifest.permission.POST_NOTIFICATIONS} ${PermissionsHelper.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)}"
      }

      if (XiaomiPermissions.isXiaomiDevice()) {
        result += "\nXiaomi:"

        // Показ поверх экрана с блокировкой
        result += "\nSHOW_WHEN_LOCKED ${
          XiaomiPermissions.isPermissionAllowed(context, XiaomiPermissions.showWhenLockedOp())
        }"

        // Открытие активити с фона
        result += "\nBACKGROUND_START_ACTIVITY ${
          XiaomiPermissions.isPermissionAllowed(context, XiaomiPermissions.backgroundStartOp())
        }"
      }

      return result
    }
  }

  /**
   * Order matters: the activity field and permissionsHelper must be set before
   * startLocationService and the permission dialogs can do anything.
   */
  fun onActivityAttached(activity: Activity) {
    this.activity = activity

    LocaleManager.applySavedLanguage(activity)

    permissionsHelper = PermissionsHelper(activity)

    if (AccountManager.isRegistered()) {

      // Offer and dialog-wrapper screens are excluded from the forced sign-out. This keeps the
      // flag from signing the user out while the offer screen itself is showing.
      if (
        activity !is OfertaActivity &&
        activity !is DialogWrapper
      ) {
        if (AppSettings.getBoolean("TEMP_OFERTA_NEED_ACCEPT", false)) {
          // The flag is cleared before signing out so the sign-out runs only once. The early
          // return also skips receiver registration and text scaling for this activity.
          AppSettings.putBoolean("TEMP_OFERTA_NEED_ACCEPT", false)
          AccountManager.signOut(activity)
          return
        }
      }

      startLocationService()
    }

    // The receiver is registered only for non-dialog activities, matching the unregister condition
    // in onActivityDetached.
    if (!dialogActivity) {
      ThemeHelper.applyTextScale(activity)

      val filter = IntentFilter()
      filter.addAction("ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS")

      if (autoThemeEnabled) {
        filter.addAction("ru.seltetia.android.pult.action.TIME_OF_DAY_CHANGED")
      }

      closeReceiver.register(activity, filter)
    }
  }

  /**
   * Must be paired with onActivityAttached on the same activity, since it unregisters the receiver
   * from the stored activity.
   */
  fun onActivityDetached() {
    if (!dialogActivity) {
      activity?.let { closeReceiver.unregister(it) }
    }
  }

  fun onActivityStarted(context: Context) {
    if (!dialogActivity) {

      // Entry and order screens skip the session check. Every other non-dialog screen runs it each
      // time it starts.
      if (
        context !is EnterActivity &&
        context !is ConfirmOrderActivity &&
        context !is DetailsOrderActivity
      ) {
        SessionGuard.check(context)
      }
    }

    // A refresh is requested on every start while admin mode is off. Nothing is refreshed once it
    // is on.
    if (!AdminModeManager.isAdminModeEnabled()) {
      AdminModeManager.refresh("onStart")
    }
  }

  fun onResume() {
    if (!dialogActivity) {
      // Entry, registration and camera screens are excluded so that permission prompts do not
      // interrupt those flows.
      if (
        activity !is EnterActivity &&
        activity !is RegistrationDriverActivity &&
        activity !is RegistrationAutoActivity &&
        activity !is FotoapparatActivity
      ) {
        showPermissionDialogs()
      }

      // Runs on every resume, so a text-scale change made elsewhere takes effect when the user
      // comes back to this screen.
      recreateIfRequired()
    }

    //Запускаем отслеживание местоположения
    startLocationService()
  }

  fun onDestroy() {}

  /**
   * Gives the content root's first child, if it is an MScrimInsetsFrameLayout, a top padding equal
   * to the top inset. A null inset gives zero padding. Lock-screen flags are applied to every
   * activity.
   */
  fun setupWindow(activity: MvpAppCompatActivity) {
    if (!dialogActivity) {
      val child = (activity.findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)
      if (child is MScrimInsetsFrameLayout) {
        child.insets_callback = { insets ->
          child.setPadding(0, insets?.top ?: 0, 0, 0)
        }
      }
    }

    setShowOnLockScreen(activity)
  }

  /**
   * Отмена всех открытых диалогов
   */
  fun dismissAllDialogs() {
    // Only dismisses the dialogs. The references are kept so that showPermissionDialogs can show
    // the same instances again.
    xiaomiDialog?.dismiss()
    locationDialog?.dismiss()
    storageDialog?.dismiss()
    overlayDialog?.dismiss()
    fallbackDialog?.dismiss()
  }

  /**
   * Must be forwarded from the activity's own callback, or callbacks passed to requestPermissions
   * are never invoked.
   */
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    permissionsHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // A location-related result retries the service start, since startLocationService requires
    // fine location to be granted.
    if (permissions.containsAny(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
      startLocationService()
    }
  }

  fun requestPermissions(callback: ((Boolean) -> Unit)?, vararg permissions: String) {
    permissionsHelper?.requestPermissions(callback, *permissions)
  }

  /**
   * Safe to call before attach: with no activity it does nothing.
   */
  fun recreateIfRequired() {
    if (activity?.let { ThemeHelper.needsScaleUpdate(it) } == true) {
      activity?.recreate()
    }
  }

  /**
   * Запуск службы мониторинга местоположения
   */
  fun startLocationService() {
    // Each guard returns silently. The service starts only when an activity is attached, the
    // service is not already running, the account is registered, and fine location is granted.
    val activity = activity ?: return

    if (BaseService.isRunning()) {
      return
    }

    if (!AccountManager.isRegistered()) {
      return
    }

    if (!PermissionsHelper.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
      return
    }

    // Any exception from startService is swallowed, so a failed start is simply retried on the
    // next resume or location result.
    runCatching {
      activity.startService(Intent(activity, BaseService::class.java))
    }
  }

  /**
   * Разрешает отображать активити на экране блокировки
   */
  fun setShowOnLockScreen(activity: Activity) {
    // On API 27 and above the activity methods are used. The window flags are added on every API
    // level as well.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      activity.setShowWhenLocked(true)
      activity.setTurnScreenOn(true)
    }

    activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  /**
   * Отображает окна запроса на разрешения
   */
  fun showPermissionDialogs() {
    // The first three groups return after showing their dialog. For example, with location
    // missing, storage and overlay are not checked until location is granted and a later resume
    // reaches them.
    if (checker.isRequestNeeded(PermissionGroup.LOCATION)) {
      if (locationDialog == null && activity != null) {
        locationDialog = ConfirmDialog.builder(activity!!)
          .setCustomView(R.layout.dialog_permissions)
          .setCancelable(false)
          .setNegativeButton(R.string.text_accept) {
            // Tapping accept goes through requestGroup, which checks again whether the group is
            // still needed before asking.
            checker.requestGroup(PermissionGroup.LOCATION)
          }
          .build()

        val icon = locationDialog?.dialog?.findViewById<ImageView>(R.id.dialog_permission_icon)
        val title = locationDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_title)
        val message = locationDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_message)

        icon?.setImageResource(R.drawable.ic_location_outline)
        title?.setText(R.string.text_locations_permissions)
        message?.visibility = View.VISIBLE
        // The app name is inserted into the message's format argument. With no activity the text
        // stays empty.
        message?.text = activity?.let {
          it.getString(R.string.dialog_permission_location_message, it.getString(R.string.app_name))
        } ?: ""
      }

      locationDialog?.show()
      return

    } else {
      locationDialog?.dismiss()
    }

    if (checker.isRequestNeeded(PermissionGroup.STORAGE)) {
      if (storageDialog == null && activity != null) {
        storageDialog = ConfirmDialog.builder(activity!!)
          .setCustomView(R.layout.dialog_permissions)
          .setCancelable(false)
          .setNegativeButton(R.string.text_accept) {
            checker.requestGroup(PermissionGroup.STORAGE)
          }
          .build()

        val icon = storageDialog?.dialog?.findViewById<ImageView>(R.id.dialog_permission_icon)
        val title = storageDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_title)
        val message = storageDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_message)

        icon?.setImageResource(R.drawable.ic_sdcard)
        title?.setText(R.string.dialog_permission_storage_title)
        message?.visibility = View.VISIBLE
        message?.setText(R.string.dialog_permission_storage_message)
      }

      storageDialog?.show()
      return
    } else {
      storageDialog?.dismiss()
    }

    if (checker.isRequestNeeded(PermissionGroup.DISPLAY_OVER_OTHER)) {
      if (overlayDialog == null && activity != null) {
        overlayDialog = ConfirmDialog.builder(activity!!)
          .setCustomView(R.layout.dialog_permissions)
          .setCancelable(false)
          .setNegativeButton(R.string.text_accept) {
            checker.requestGroup(PermissionGroup.DISPLAY_OVER_OTHER)
          }
          .build()

        val icon = overlayDialog?.dialog?.findViewById<ImageView>(R.id.dialog_permission_icon)
        val title = overlayDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_title)
        val message = overlayDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_message)

        icon?.setImageResource(R.drawable.ic_alert_outline)
        title?.setText(R.string.dialog_permission_overlay_title)
        message?.visibility = View.VISIBLE
        message?.text = activity?.getString(R.string.dialog_permission_overlay_message) ?: ""
      }

      overlayDialog?.show()
      return
    } else {
      overlayDialog?.dismiss()
    }

    // This branch has no return, so the notification request below can run while this dialog is
    // showing.
    if (checker.isRequestNeeded(PermissionGroup.XIAOMI)) {
      if (xiaomiDialog == null && activity != null) {
        xiaomiDialog = ConfirmDialog.builder(activity!!)
          .setCustomView(R.layout.dialog_permissions)
          .setCancelable(false)
          .setNegativeButton(R.string.text_accept) {
            checker.requestGroup(PermissionGroup.XIAOMI)
          }
          .setPositiveButton(R.string.action_deny)
          .build()

        val icon = xiaomiDialog?.dialog?.findViewById<ImageView>(R.id.dialog_permission_icon)
        val title = xiaomiDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_title)
        val message = xiaomiDialog?.dialog?.findViewById<TextView>(R.id.dialog_permission_message)

        icon?.setImageResource(R.drawable.ic_alert_outline)
        title?.setText(R.string.dialog_permission_xiaomi_title)
        message?.visibility = View.VISIBLE
        message?.setText(R.string.dialog_permission_xiaomi_message)
      }

      xiaomiDialog?.show()
    } else {
      xiaomiDialog?.dismiss()
    }

    // Notifications get no dialog. The system prompt is requested directly, limited to once a day
    // by isRequestNeeded.
    if (checker.isRequestNeeded(PermissionGroup.NOTIFICATIONS)) {
      checker.requestGroup(PermissionGroup.NOTIFICATIONS)
    }

  }

  private inner class PermissionGroupHandler {

    /**
     * Each branch returns true only in the exact case shown. Every other path, including a missing
     * activity, falls through to false.
     */
    fun isRequestNeeded(group: PermissionGroup): Boolean {
      when (group) {
        PermissionGroup.LOCATION -> {
          if (locationPermissions.isNotEmpty() && activity != null) {
            if (!PermissionsHelper.hasPermissions(activity!!, *locationPermissions.toTypedArray())) {
              return true
            }
          }
        }

        PermissionGroup.STORAGE -> {
          if (storagePermissions.isNotEmpty() && activity != null) {
            if (!PermissionsHelper.hasPermissions(activity!!, *storagePermissions.toTypedArray())) {
              return true
            }
          }
        }

        PermissionGroup.DISPLAY_OVER_OTHER -> {
          if (activity != null) {
            // The overlay permission is asked only on devices that DeviceUtils reports as
            // high-RAM. On other devices this group is never needed.
            if (DeviceUtils.isHighRamDevice(activity!!)) {

              if (!DeviceUtils.canDrawOverlays(activity!!)) {
                if (!fallbackShown) {
                  return true
                }
              }
            }
          }
        }

        PermissionGroup.XIAOMI -> {
          // True when the show-when-locked op is denied. It is also true when that op is allowed
          // but the background-start op is denied.
          if (XiaomiPermissions.isXiaomiDevice() && activity != null) {
            if (XiaomiPermissions.isPermissionAllowed(activity!!, XiaomiPermissions.showWhenLockedOp())) {
              if (!XiaomiPermissions.isPermissionAllowed(activity!!, XiaomiPermissions.backgroundStartOp())) {
                return true
              }
            } else {
              return true
            }
          }
        }

        PermissionGroup.NOTIFICATIONS -> {
          val lastTime = AppSettings.permissionNotificationLastRequestTime.value

          if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionsHelper.hasPermissions(activity!!, Manifest.permission.POST_NOTIFICATIONS)) {
              // abs also catches a clock set backwards. Example: a request 25 hours ago gives 25 h
              // > 24 h, so true; a request 2 hours ago gives false.
              if (abs(System.currentTimeMillis() - lastTime) > TimeUnit.DAYS.toMillis(1)) {
                return true
              }
            }
          }
        }
      }

      return false
    }

    fun requestGroup(group: PermissionGroup) {
      // Checking again here stops a stale dialog button from asking for something already granted.
      if (!isRequestNeeded(group)) {
        return
      }

      when (group) {
        // Location and storage go through the runtime permission helper without a callback. Their
        // result arrives through onRequestPermissionsResult.
        PermissionGroup.LOCATION -> requestPermissions(null, *locationPermissions.toTypedArray())
        PermissionGroup.STORAGE -> requestPermissions(null, *storagePermissions.toTypedArray())

        PermissionGroup.DISPLAY_OVER_OTHER -> {
          if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
              // The result of this settings screen is not handled here. The next resume checks
              // canDrawOverlays again.
              val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity?.packageName}"))
              activity?.startActivityForResult(intent, 0)
            } catch (ex: Exception) {
              fallbackShown = true

              if (fallbackDialog == null && activity != null) {
                fallbackDialog = ConfirmDialog.builder(activity!!)
                  .setTitle(R.string.text_error)
                  .setMessage(R.string.dialog_permission_overlay_fallback)
                  .setNeutralButton(R.string.action_deny)
                  .build()
              }
              fallbackDialog?.show()
            }
          }
        }

        PermissionGroup.XIAOMI -> {
          // The vendor screen is tried first. If it cannot be launched, the generic app-details
          // screen is opened. If both fail, nothing further is done.
          val intent = XiaomiPermissions.permissionsIntent()

          try {
            activity?.startActivity(intent)
          } catch (ex: Exception) {
            try {
              val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              intent.data = Uri.parse("package:${activity?.packageName}")
              activity?.startActivity(intent)
            } catch (exDetails: Exception) {
              // Не удалось найти настройки приложения
            }
          }
        }

        PermissionGroup.NOTIFICATIONS -> {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The time is stored before requesting, so a denied or dismissed prompt still waits a
            // day before asking again.
            AppSettings.permissionNotificationLastRequestTime.value = System.currentTimeMillis()
            requestPermissions(null, Manifest.permission.POST_NOTIFICATIONS)
          }
        }
      }
    }
  }
}
