/*
 * Admin screen that shows the current admin-mode connection, lets the user override the stored
 * server number and starts admin mode. While its view exists it is registered with
 * AdminModeManager, whose enabled and disabled callbacks toggle the admin-mode button and refresh
 * the status line. Server number edits are written through SettingsAccess and then read back from
 * AdminModeManager for display.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class AdminConnectionFragment: BaseFragment(), AdminModeManager.Listener {
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so calls
     * outside that window do nothing.
     */
    var binding: FragmentBinding? = null

    fun shareLogs(view: View) {
        // The message lists the server configs followed by the default endpoint, one per line,
        // with each triple rendered as first:second:third.
        ConfirmDialog.builder(view.context)
                .setMessage((ServerRotator.getConfigs(view.context) + EndpointConfig.defaultEndpoint).joinToString("\n") { "${it.first}:${it.second}:${it.third}" })
                .build()
                ?.clear()
    }

    fun onRestartClick(view: View) {
        CryptoManager.clearKeys()
    }

    fun applyServerNum(view: View) {
        // Null text or text that is not an integer (e.g. "abc" or "") falls through to the toast;
        // "7" sets the manual flag, stores 7 and redisplays the number.
        binding?.serverNumInput?.text?.toString()?.toIntOrNull()?.let {
            SettingsAccess.putBoolean("ADMIN_SERVER_NUM_SETTED_MANUALLY", true)
            SettingsAccess.putInt("ADMIN_SERVER_NUM", it)
            updateServerNum()
        } ?: ToastHelper.showMessage(requireContext(), "Не верно указано число")
    }

    private fun updateServerNum() {
        binding?.serverNumInput?.setText(
            AdminModeManager.getServerNum().toString()
        )
    }

    fun resetServerNum(view: View) {
        // Only the manual flag is cleared, so the stored number is left in place, and the input
        // then shows whatever AdminModeManager reports.
        SettingsAccess.putBoolean("ADMIN_SERVER_NUM_SETTED_MANUALLY", false)
        updateServerNum()
    }

    fun enableAdminMode(view: View) {
        AdminModeManager.requestConnection("admn", true)
    }

    fun disableButton() {
        binding?.adminModeButton?.isEnabled = false
    }

    fun enableButton() {
        binding?.adminModeButton?.isEnabled = true
        updateStatusText()
    }

    override fun onEnabled() {
        // Posted to the UI thread because views must be changed there; if the fragment is
        // detached, activity is null and the update is dropped.
        activity?.runOnUiThread {
            enableButton()
        }
    }

    override fun onDisabled() {
        activity?.runOnUiThread {
            disableButton()
        }
    }

    fun updateStatusText() {
        val connectionData = AdminModeManager.getCurrentAddress()
        val serverNum = AdminModeManager.getCurrentServer()
        binding?.statusText?.text = "${connectionData.first}:${connectionData.second}:${serverNum.second}"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBinding.inflate(inflater, container, false)
        Analytics.trackFragmentScreen(this, "AdminConnectionFragment")
        AdminModeManager.addListener(this)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AdminModeManager.removeListener(this)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.adminModeButton?.setOnClickListener { enableAdminMode(it) }
        binding?.shareLogsButton?.setOnClickListener { shareLogs(it) }
        binding?.applyServerNumButton?.setOnClickListener { applyServerNum(it) }
        binding?.resetServerNumButton?.setOnClickListener { resetServerNum(it) }
        binding?.restartButton?.setOnClickListener { onRestartClick(it) }

        updateStatusText()
        updateServerNum()
    }
}
