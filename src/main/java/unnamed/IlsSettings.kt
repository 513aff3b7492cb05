/*
 * Stores, per IlsKey, whether the order alert dialog is shown, using two settings: an enabled flag
 * that defaults to true and a snooze-until timestamp in epoch milliseconds that defaults to -1.
 * The enable, disable, snooze and toggle methods write these settings. getDialogState works out
 * the IlsMode from them on each call, so a snooze ends by itself once the clock passes the
 * timestamp.
 */
package unnamed

object IlsSettings {

    /** Доступные варианты откладывания интервалов в минутах */
    @JvmField
    val SNOOZE_OPTIONS_MINUTES = arrayOf(
        30,      // 30 минут
        1*60,    // 1 час
        2*60,    // 2 часа
        4*60,    // 4 часа
        8*60,    // 8 часов
        24*60,   // 24 часа
        -1       // Навсегда
    )

    enum class IlsKey {
        ILS_ORDERS,
        AUCTION_ORDERS
    }

    enum class IlsMode {
        ENABLED,
        DISABLED,
        DISABLED_BEFORE_TIME
    }

    fun toggleDialog(type: IlsKey) {
        // A snoozed dialog is woken instead of flipped. Otherwise the enabled flag is inverted, so
        // ENABLED becomes DISABLED and DISABLED becomes ENABLED.
        if (getDialogState(type) == IlsMode.DISABLED_BEFORE_TIME) {
            AppSettings.SettingsAccess.putLong("ALERT_ORDERS_DIALOG_DISABLED_TO_TIMESHTAMP_"+type.name, -1)
            AppSettings.SettingsAccess.putBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_" + type.name, true)
        } else {
            AppSettings.SettingsAccess.putBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_"+type.name, !AppSettings.SettingsAccess.getBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_"+type.name, true))
        }
    }

    /**
     * Включить диалоговое окно (убрать блокировку)
     */
    fun enableDialog(type: IlsKey) {
        AppSettings.SettingsAccess.putLong("ALERT_ORDERS_DIALOG_DISABLED_TO_TIMESHTAMP_"+type.name, -1)
        AppSettings.SettingsAccess.putBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_"+type.name, true)
    }

    fun disableDialog(type: IlsKey) {
        AppSettings.SettingsAccess.putBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_"+type.name, false)
        AppSettings.SettingsAccess.putLong("ALERT_ORDERS_DIALOG_DISABLED_TO_TIMESHTAMP_"+type.name, -1)
    }

    /**
     * Отключить диалоговое окно до определенного времени
     * @param type тип диалога
     * @param durationMinutes длительность в минутах, -1 для полного отключения
     */
    fun snoozeDialog(type: IlsKey, durationMinutes: Int) {
        // Zero, any negative value and the -1 forever option all disable the dialog outright
        // instead of storing a time.
        if (durationMinutes <= 0) {
            disableDialog(type)
        } else {
            AppSettings.SettingsAccess.putBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_"+type.name, true)
            // The flag stays true, so the dialog comes back once the timestamp passes. For
            // example, 30 minutes adds 1,800,000 ms to the current time.
            AppSettings.SettingsAccess.putLong("ALERT_ORDERS_DIALOG_DISABLED_TO_TIMESHTAMP_"+type.name, System.currentTimeMillis() + (durationMinutes * 60 * 1000))
        }
    }

    /**
     * Проверить, включено ли диалоговое окно
     */
    fun getDialogState(type: IlsKey): IlsMode {
        val enabled = AppSettings.SettingsAccess.getBoolean("ALERT_ORDERS_DIALOG_FOR_TYPE_ENABLED_" + type.name, true)
        val until = AppSettings.SettingsAccess.getLong("ALERT_ORDERS_DIALOG_DISABLED_TO_TIMESHTAMP_" + type.name, -1)
        // An active snooze wins over the flag, so a future timestamp gives DISABLED_BEFORE_TIME
        // even when enabled is false.
        return if (enabled && (System.currentTimeMillis() >= until)) IlsMode.ENABLED
        else if (System.currentTimeMillis() < until) IlsMode.DISABLED_BEFORE_TIME
        else IlsMode.DISABLED
    }

    /**
     * Получить массив вариантов отложения в минутах
     */
    fun getSnoozeOptions(): Array<Int> {
        return SNOOZE_OPTIONS_MINUTES
    }
}
