/*
 * Builds a sound test dialog. A number field with two checkboxes plays a paid-waiting announcement
 * for that number, and a list of every SoundKind, sorted by name, plays each sound when its row is
 * tapped. createDialog builds a ConfirmDialog, looks up its views and wires their clicks to
 * onPlayClicked and onSoundClicked. Any view the layout lacks makes the steps that use it do
 * nothing.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ru.seltetia.android.pult.R
import unnamed.SoundRepository.SoundKind

object SoundTestDialog {
    internal class SoundNameComparator : Comparator<SoundKind> {

        override fun compare(
            first: SoundKind,
            second: SoundKind,
        ): Int = compareValues(first.name, second.name)
    }

    /**
     * Text that is not an integer, including empty text, shows an error. Without the admin box the
     * limit is 30000, and with it the limit is 599, so 700 plays without admin and is rejected
     * with it.
     */
    internal fun onPlayClicked(
        soundId: EditText?,
        isShort: CheckBox?,
        isAdmin: CheckBox?,
        context: Context,
        view: View,
    ) {
        val text: String? = soundId?.text?.toString()
        val id: Int? = text?.toIntOrNull()
        val shortChecked = isShort?.isChecked == true
        val adminChecked = isAdmin?.isChecked == true
        if (id == null) {
            ToastHelper.showErrorMessage(
                context,
                "Неправильно число"
            )
        } else if (!adminChecked &&
            id > 30000
        ) {
            ToastHelper.showErrorMessage(
                context,
                "Максимальное значение 30000"
            )
        } else if (adminChecked && id > 599) {
            ToastHelper.showErrorMessage(
                context,
                "Максимальное значение 599"
            )
        } else {
            SoundPlayer.PaidWaitingAnnouncer.playPaidWaitingTime(
                id,
                shortChecked,
                adminChecked
            )
        }
    }

    internal fun onSoundClicked(
        soundKind: SoundKind,
        view: View,
    ) {
        SoundPlayer.playSound(
            soundKind,
            play_anyway = true
        )
    }

    /**
     * The field and checkboxes are looked up once and captured by the play button's listener,
     * which reads their current state at each click.
     */
    fun createDialog(context: Context): ConfirmDialog? {
        Analytics.trackScreen(
            context,
            "AdminSoundTestDialog"
        )
        val builder = ConfirmDialog.builder(context)
        builder.setPositiveButton(R.string.close)
        builder.setCustomView(R.layout.dialog_sound_test)
        val createdDialog = builder.build()
        val soundId = createdDialog?.dialog?.findViewById<EditText?>(R.id.soundId)
        val isShort = createdDialog?.dialog?.findViewById<CheckBox?>(R.id.isShort)
        val isAdmin = createdDialog?.dialog?.findViewById<CheckBox?>(R.id.isAdmin)
        createdDialog?.dialog
            ?.findViewById<TextView?>(R.id.languageName)
            ?.setText((LocaleManager.resolveLanguage(context).localeName))
        createdDialog?.dialog?.findViewById<View?>(R.id.play)?.setOnClickListener { clickedView -> onPlayClicked(soundId, isShort, isAdmin, context, clickedView) }
        val layout = createdDialog?.dialog?.findViewById<LinearLayout?>(R.id.soundsLayout)
        val dpToPixels = DisplayUtils.dpToPixels(
            context,
            5.0f
        )
        // Sorted by constant name using string order, so uppercase letters sort before lowercase.
        val sortedWith = SoundKind.values().sortedWith(SoundNameComparator())
        for (soundKind in sortedWith) {
            var textView = TextView(context)
            // Each row gets a generated id and 5 dp of vertical padding. That padding is converted
            // to pixels once, before the loop.
            textView.setId(IdGenerator.generateId())
            textView.setText(soundKind.name)
            textView.setOnClickListener { clickedView -> onSoundClicked(soundKind, clickedView) }
            textView.setBackgroundResource(R.drawable.selectable_accent_item_background)
            textView.setPadding(
                0,
                dpToPixels,
                0,
                dpToPixels
            )
            layout?.addView(textView)
        }
        return createdDialog
    }
}
