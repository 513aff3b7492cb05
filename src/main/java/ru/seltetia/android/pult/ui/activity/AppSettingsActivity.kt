/*
 * Shows the app's settings screen as a RecyclerView list and reacts to taps on its rows. onCreate
 * builds the SettingsAdapter and gives it a callback into onSettingClick, which either flips a
 * stored flag at once or opens a chooser dialog. Chooser dialogs are built on first use, kept in
 * fields and reused. Before each show, their selection is reset from the stored value; their OK
 * handlers write the new value and ask the adapter to redraw that row. onDestroy dismisses all six
 * cached dialogs.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.view.color_seekbar.ColorizedSeekBar
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.AppSettingsBinding
import unnamed.BaseActivity
import unnamed.ConfirmDialog
import unnamed.LocaleManager
import unnamed.LocaleManager.Language
import unnamed.LocaleUpdater
import unnamed.MapNavigator
import unnamed.MapNavigator.MapTheme
import unnamed.SeekBarValueChangedListener
import unnamed.SelectionDialog
import unnamed.SettingsAdapter
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.ThemeHelper
import unnamed.ThemeHelper.ThemeSettings

class AppSettingsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any click can arrive, so the lateinit access is always
     * initialised by the time it is used.
     */
    private lateinit var binding: AppSettingsBinding
    /**
     * Every handler calls refreshItem or refreshSection on it after changing a stored value, so
     * the list row shows the new state.
     */
    private var adapter: SettingsAdapter? = null

    private var languageDialog: SelectionDialog? = null
    /**
     * Holds the sound volume dialog from the DEFAULT_VOLUME branch; the seek bar inside its custom
     * view is kept in seekBar.
     */
    private var textScaleDialog: ConfirmDialog? = null
    private var themeDialog: SelectionDialog? = null
    private var previewDialog: SelectionDialog? = null
    /**
     * Holds the text size chooser from the TEXT_SCALE branch.
     */
    private var volumeDialog: SelectionDialog? = null
    /**
     * Holds the app theme chooser from the THEME branch.
     */
    private var newMessageSoundDialog: SelectionDialog? = null

    /**
     * Looked up once from the volume dialog's view after it is built; it stays null until
     * DEFAULT_VOLUME is first tapped.
     */
    private var seekBar: ColorizedSeekBar? = null

    /**
     * Only a result carrying this code makes onActivityResult redraw the sound section.
     */
    private val soundRequestCode = 102

    /**
     * Routes one tapped row to its handler. Dialog-based branches capture c in their OK lambda on
     * first creation, which is safe because each cached dialog belongs to exactly one branch and
     * so always sees the same item.
     */
    private fun onSettingClick(c: SettingsAdapter.SettingItem) {
        when (c) {
            SettingsAdapter.SettingItem.APP_LANGUAGE -> {
                if (languageDialog == null) {
                    languageDialog = SelectionDialog.create(this)
                            .setTitle(R.string.language)
                            .setItemsFromStrings(Language.entries.map { it.localeName })
                            .setPositiveButton(R.string.ok) {
                                // A missing dialog or no selection gives -1, which skips saving;
                                // getOrNull below also guards an index past the end.
                                val languageIndex: Int = languageDialog?.selectedIndex ?: -1
                                if (languageIndex >= 0) {
                                    val language: Language =
                                            Language.entries.getOrNull(languageIndex) ?: return@setPositiveButton
                                    LocaleManager.saveLanguage(this, language)
                                    // The language is saved first, then the locale is applied, and
                                    // recreate rebuilds this screen so its strings reload in the
                                    // new language.
                                    LocaleUpdater.update(this)
                                    recreate()
                                }
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                }
                languageDialog?.let {
                    // indexOfFirst returns -1 when the resolved language is not in the list, which
                    // passes -1 as the selection.
                    val languageIndex: Int = Language.entries.indexOfFirst { it == LocaleManager.resolveLanguage(this) }
                    it.setSelectedIndex(languageIndex)
                }
                languageDialog?.show()
            }

            SettingsAdapter.SettingItem.ROUTE_BUILDER -> {
                // Read again on every tap, but the OK lambda keeps the list captured when the
                // dialog was first built, so labels and lookup stay consistent with the shown
                // items.
                val mapThemes = MapNavigator.getOptions()
                if (themeDialog == null) {
                    themeDialog = SelectionDialog.create(this)
                            .setTitle(R.string.map_theme)
                            .setItemsFromStrings(mapThemes.map { getString(it.nameRes) })
                            .setPositiveButton(R.string.ok) {
                                // With no selection, the index is -1, getOrNull yields null, and
                                // null is what reaches setCurrent.
                                val mapTheme: MapTheme? = mapThemes.getOrNull(themeDialog?.selectedIndex ?: -1)
                                MapNavigator.setCurrent(this, mapTheme)
                                adapter?.refreshItem(c)
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                }
                val currentMapTheme: MapTheme? = MapNavigator.getCurrent()
                themeDialog?.let {
                    // If the current theme is null or not among the options, this gives -1.
                    val index: Int = mapThemes.indexOfFirst { it == currentMapTheme }
                    it.setSelectedIndex(index)
                }
                themeDialog?.show()
            }

            SettingsAdapter.SettingItem.APP_FLOATING_SHORTCUT -> {
                // Toggles the stored flag; an absent key reads as true, so the first tap stores
                // false.
                AppSettings.putBoolean(
                        "SETTINGS_APP_FLOATING_SHORTCUT_ENABLED",
                        !AppSettings.getBoolean(
                                "SETTINGS_APP_FLOATING_SHORTCUT_ENABLED",
                                true
                        )
                )

                adapter?.refreshItem(c)
            }

            SettingsAdapter.SettingItem.PREVIEW_NEW_MESSAGE -> {
                if (previewDialog == null) {
                    previewDialog = SelectionDialog.create(this)
                            .setTitle(R.string.preview_messages)
                            .setItemsFromStrings(
                                    listOf(
                                            getString(R.string.disabled),
                                            getString(R.string.only_when_no_text),
                                            getString(R.string.always)
                                    )
                            )
                            .setPositiveButton(R.string.ok) {
                                // Maps list position to the stored code: 0 stores 0, 1 stores
                                // 1021, 2 stores 1020. With no dialog, the default of 0 stores 0.
                                val checkIndex: Int =
                                        previewDialog?.selectedIndex ?: 0
                                var checkAction = 0
                                if (checkIndex == 1) {
                                    checkAction = 1021
                                } else if (checkIndex == 2) {
                                    checkAction = 1020
                                }

                                AppSettings.putInt(
                                        "SETTINGS_PREVIEW_MESSAGES_TYPE",
                                        checkAction
                                )
                                adapter?.refreshItem(c)
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                }

                // The reverse mapping uses 1021 when nothing is stored, so a fresh install opens
                // on position 1; any stored value other than 1021 or 1020 opens on position 0.
                val value: Int = AppSettings.getInt(
                        "SETTINGS_PREVIEW_MESSAGES_TYPE",
                        1021
                )
                var settingsIndex = 0
                if (value == 1021) {
                    settingsIndex = 1
                } else if (value == 1020) {
                    settingsIndex = 2
                }
                previewDialog?.let {
                    it.setSelectedIndex(settingsIndex)
                }
                previewDialog?.show()
            }

            SettingsAdapter.SettingItem.TEXT_SCALE -> {
                if (volumeDialog == null) {
                    volumeDialog = SelectionDialog.create(this)
                            .setTitle(R.string.app_text_size)
                            .setItemsFromStrings(
                                    ThemeHelper.TextScale.entries.map {
                                        getString(
                                                it.nameResId
                                        )
                                    }
                            )
                            .setPositiveButton(R.string.ok) {
                                val volumeIndex: Int = volumeDialog?.selectedIndex ?: -1
                                if (volumeIndex >= 0) {
                                    val scale: ThemeHelper.TextScale? = ThemeHelper.TextScale.entries.getOrNull(volumeIndex)
                                    // The row is refreshed before applyTheme so it already shows
                                    // the new size when the theme is applied.
                                    ThemeHelper.setTextScale(scale ?: ThemeHelper.TextScale.DEFAULT)
                                    adapter?.refreshItem(c)
                                    ThemeHelper.ThemeSettings.applyTheme()
                                }
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                }
                volumeDialog?.let {
                    it.setSelectedIndex(ThemeHelper.getTextScale().ordinal)
                }
                volumeDialog?.show()
            }

            SettingsAdapter.SettingItem.THEME -> {
                if (newMessageSoundDialog == null) {
                    // Position 0 is the automatic option and positions 1..n are ThemeMode entries
                    // in ordinal order, so every index is shifted by one.
                    val items = ArrayList<String>()
                    items.add(getString(R.string.theme_auto))

                    ThemeSettings.ThemeMode.entries.forEach { mode ->
                        items.add(getString(mode.nameRes))
                    }

                    newMessageSoundDialog = SelectionDialog.create(this)
                            .setTitle(R.string.app_theme)
                            .setItemsFromStrings(items)
                            .setPositiveButton(R.string.ok) {
                                val checkIndex = newMessageSoundDialog?.selectedIndex ?: -1
                                if (checkIndex >= 0) {
                                    if (checkIndex == 0) {
                                        // Автоматически
                                        ThemeHelper.setAutoThemeEnabled(true)
                                        ThemeHelper.ThemeSettings.applyTheme()
                                    } else {
                                        // Example: position 2 maps to ThemeMode.entries[1]. An
                                        // index past the end gives null and nothing is changed.
                                        val mode = ThemeSettings.ThemeMode.entries.getOrNull(checkIndex - 1)
                                        if (mode != null) {
                                            // Auto mode is switched off before saving an explicit
                                            // mode, so the chosen mode is the one that applyTheme
                                            // uses.
                                            ThemeHelper.setAutoThemeEnabled(false)
                                            ThemeSettings.setThemeMode(mode)
                                            ThemeHelper.ThemeSettings.applyTheme()
                                        }
                                    }
                                    adapter?.refreshItem(c)
                                }
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                }

                // Mirrors the shift above: auto selects 0; otherwise a saved mode with ordinal 1
                // selects position 2.
                val selectedIndex = if (ThemeHelper.isAutoThemeEnabled()) 0 else (ThemeSettings.getSavedMode().ordinal + 1)
                newMessageSoundDialog?.let {
                    it.setSelectedIndex(selectedIndex)
                }
                newMessageSoundDialog?.show()
            }

            SettingsAdapter.SettingItem.DEFAULT_VOLUME -> {
                if (textScaleDialog == null) {
                    textScaleDialog = ConfirmDialog.create(this)
                            .setTitle(R.string.sound_volume)
                            .setMessage(getString(R.string.applies_to_notifications_at) + " " + SoundPlayer.VolumeSettings.defaultVolume + "%")
                            .setCustomView(R.layout.test_sound_view)
                            .setPositiveButton(R.string.button_ok) {
                                // A missing seek bar gives -1, and any value under 50 is ignored,
                                // so only values in the slider range are saved; the row is
                                // refreshed either way.
                                val progress: Int = seekBar?.get_progress() ?: -1
                                if (progress >= 50) {
                                    SoundPlayer.VolumeSettings.defaultVolume = progress
                                }
                                adapter?.refreshItem(c)
                            }
                            .setNegativeButton(R.string.cancel)
                            .build()
                    // The custom view exists only after build(), so the lookup must follow it.
                    seekBar = textScaleDialog?.dialog?.findViewById(R.id.seekbar)
                    seekBar?.setSeekBarValueChangedListener(object : SeekBarValueChangedListener {
                        override fun onPositionChanged(position: Int, from_user: Boolean) {
                            // Updates the text live while dragging so it shows the percentage
                            // about to be saved.
                            textScaleDialog?.setMessage(getString(R.string.applies_to_notifications_at) + " " + position + "%")
                        }
                    })
                }
                // Range and step are set on every show, then progress is reset to the saved
                // volume. Cancelling after a drag therefore leaves the next opening at the stored
                // value, not the dragged one.
                seekBar?.set_step(5)
                seekBar?.set_min(50)
                seekBar?.set_max(100)
                seekBar?.set_progress(SoundPlayer.VolumeSettings.defaultVolume)
                // Resets the message too, since the listener may have left a dragged percentage in
                // it.
                textScaleDialog?.setMessage(getString(R.string.applies_to_notifications_at) + " " + SoundPlayer.VolumeSettings.defaultVolume + "%")
                textScaleDialog?.show()
            }

            SettingsAdapter.SettingItem.SOUND_NEW_MESSAGE -> {
                // Both sound rows toggle through their SoundKind entry instead of a settings key.
                SoundRepository.SoundKind.NEW_MESSAGE.toggleSilent()
                adapter?.refreshItem(c)
            }

            SettingsAdapter.SettingItem.SOUND_LOST_GPS -> {
                SoundRepository.SoundKind.LOST_GPS.toggleSilent()
                adapter?.refreshItem(c)
            }

            SettingsAdapter.SettingItem.SOUND_TAKE_PHOTO -> {
                // Same toggle pattern as the floating shortcut: an absent key counts as true.
                AppSettings.putBoolean(
                        "SETTINGS_PHOTOVALIDATOR_TAKE_PHOTO_SOUND_ENABLED",
                        !AppSettings.getBoolean(
                                "SETTINGS_PHOTOVALIDATOR_TAKE_PHOTO_SOUND_ENABLED",
                                true
                        )
                )

                adapter?.refreshItem(c)
            }

            SettingsAdapter.SettingItem.USE_OLD_PHOTO_MODULE -> {
                // Reads the stored flag and writes back its inverse through the same holder.
                AppSettings.getSettingsUseOldPhotoModule().set(!AppSettings.getSettingsUseOldPhotoModule().get())
                adapter?.refreshItem(c)
            }

            SettingsAdapter.SettingItem.ABOUT_APP -> {
                startActivity(Intent(this, AboutAppActivity::class.java))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Any other request code is ignored; a match redraws every row in the SOUND section,
            // not just one item.
            soundRequestCode -> adapter?.refreshSection(SettingsAdapter.Section.SOUND)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the content lay out behind the system bars while keeping insets stable.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = AppSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val analytics = Analytics
        analytics.trackActivityScreen(this, "AppSettingsActivity")

        setSupportActionBar(binding.toolbar.root)

        val ab: ActionBar? = supportActionBar
        ab?.setTitle(R.string.main_settings_settings)
        ab?.setDisplayHomeAsUpEnabled(true)

        // The click lambda is the only path from the list into onSettingClick.
        adapter = SettingsAdapter(this) { onSettingClick(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the cached dialogs when the activity is destroyed, including through
        // recreate() after a language change, keeps none of them attached to the old window.
        languageDialog?.dismiss()
        textScaleDialog?.dismiss()
        themeDialog?.dismiss()
        previewDialog?.dismiss()

        volumeDialog?.dismiss()

        newMessageSoundDialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, including the home/up arrow enabled in onCreate, closes the screen.
        finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {}
}
