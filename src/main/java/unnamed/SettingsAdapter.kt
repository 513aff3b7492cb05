/*
 * Turns the SettingItem enum into a fixed list of rows, where a row's position is its place in the
 * enum, so refreshItem and refreshSection find positions by looking items up in that list. Each
 * bind asks valueOf for fresh text from where the setting is stored. After the screen changes a
 * setting, a refresh of the row is enough to show the new value.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

/**
 * The rows of the app settings screen (AppSettingsActivity): each setting's title and its current
 * value, read from where the setting is kept. A click hands the row's item to the screen, which
 * changes the setting and refreshes the row.
 */
class SettingsAdapter(
    private val context: Context,
    private val onClick: (SettingItem) -> Unit
) : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    enum class Section { APP, SOUND, ABOUT }

    /**
     * Declaration order is row order. USE_OLD_PHOTO_MODULE belongs to APP but comes after the
     * SOUND rows, so the rows of a section need not be next to each other.
     */
    enum class SettingItem(@StringRes val titleRes: Int, val section: Section) {
        APP_LANGUAGE(R.string.language, Section.APP),
        ROUTE_BUILDER(R.string.map_theme, Section.APP),
        APP_FLOATING_SHORTCUT(R.string.floating_shortcut, Section.APP),
        PREVIEW_NEW_MESSAGE(R.string.preview_messages, Section.APP),
        TEXT_SCALE(R.string.app_text_size, Section.APP),
        THEME(R.string.app_theme, Section.APP),
        DEFAULT_VOLUME(R.string.sound_volume, Section.SOUND),
        SOUND_NEW_MESSAGE(R.string.sound_new_message, Section.SOUND),
        SOUND_LOST_GPS(R.string.sound_lost_gps, Section.SOUND),
        SOUND_TAKE_PHOTO(R.string.sound_take_photo, Section.SOUND),
        USE_OLD_PHOTO_MODULE(R.string.use_old_photo_module, Section.APP),
        ABOUT_APP(R.string.about_app, Section.ABOUT)
    }

    private val items = SettingItem.entries

    /**
     * The list holds every entry, so indexOf always finds the item; for example, THEME maps to
     * position 5.
     */
    fun refreshItem(item: SettingItem) = notifyItemChanged(items.indexOf(item))

    fun refreshSection(section: Section) {
        // Each matching row is notified on its own rather than as a range, because APP covers
        // positions 0 to 5 and also 10, seven rows in all.
        items.forEachIndexed { index, item -> if (item.section == section) notifyItemChanged(index) }
    }

    /** The setting's current value as the row shows it, or null for a row without one. */
    fun valueOf(item: SettingItem): String? = when (item) {
        SettingItem.APP_LANGUAGE -> LocaleManager.resolveLanguage(context).localeName
        // A null navigator gives null, which hides the value view for this row.
        SettingItem.ROUTE_BUILDER -> MapNavigator.getCurrent()?.let { context.getString(it.nameRes) }
        SettingItem.APP_FLOATING_SHORTCUT -> onOff(AppSettings.getBoolean("SETTINGS_APP_FLOATING_SHORTCUT_ENABLED", true))
        // An unset value reads as 1021. Only 1021 and 1020 have texts of their own, and any other
        // stored number shows as disabled.
        SettingItem.PREVIEW_NEW_MESSAGE -> context.getString(when (AppSettings.getInt("SETTINGS_PREVIEW_MESSAGES_TYPE", 1021)) {
            1021 -> R.string.only_when_no_text
            1020 -> R.string.always
            else -> R.string.disabled
        })
        SettingItem.TEXT_SCALE -> context.getString(ThemeHelper.getTextScale().nameResId)
        // The auto theme takes precedence over any saved mode.
        SettingItem.THEME -> if (ThemeHelper.isAutoThemeEnabled()) context.getString(R.string.theme_auto)
            else context.getString(ThemeHelper.ThemeSettings.getSavedMode().nameRes)
        // A volume of 80 shows as "80%".
        SettingItem.DEFAULT_VOLUME -> "${SoundPlayer.VolumeSettings.defaultVolume}%"
        SettingItem.SOUND_NEW_MESSAGE -> onOff(!SoundRepository.SoundKind.NEW_MESSAGE.isSilent)
        SettingItem.SOUND_LOST_GPS -> onOff(!SoundRepository.SoundKind.LOST_GPS.isSilent)
        SettingItem.SOUND_TAKE_PHOTO -> onOff(AppSettings.getBoolean("SETTINGS_PHOTOVALIDATOR_TAKE_PHOTO_SOUND_ENABLED", true))
        SettingItem.USE_OLD_PHOTO_MODULE -> onOff(AppSettings.getSettingsUseOldPhotoModule().get())
        SettingItem.ABOUT_APP -> null
    }

    private fun onOff(on: Boolean) = context.getString(if (on) R.string.setting_on else R.string.setting_off)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_setting, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.setText(item.titleRes)
        val value = valueOf(item)
        holder.value.text = value
        // Both branches are needed because holders are recycled: a holder last bound to ABOUT_APP
        // would otherwise keep its value hidden.
        holder.value.visibility = if (value == null) View.GONE else View.VISIBLE
        // The listener is set again on every bind, so a recycled holder reports its current item
        // and not the one it showed before.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    /**
     * Both text views are looked up once per holder instead of on every bind.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val value: TextView = view.findViewById(R.id.value)
    }
}
