package unnamed

import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.dialog.DialogWrapper

/**
 * Brings a server text or notice to the driver: it opens in the push-message preview, with a
 * sound or vibration, and an announced text is also read aloud.
 */
object MessageAnnouncer {

    fun announce(context: Context, text: String, vibration: SoundPlayer.VibrationPattern? = null) {
        SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION, vibration)
        showPreview(context, PushMessage(PushMessageType.UNKNOWN, context.getString(R.string.app_name), text, 0L, 0L, 0))
        SpeechHelper.speak(context, text)
    }

    fun announceNotice(context: Context, notice: NoticeItem) {
        SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION)
        showPreview(context, notice)
    }

    private fun showPreview(context: Context, message: PushMessage) {
        context.startActivity(
            Intent(context, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_SHOW_PUSH_MESSAGE_PREVIEW")
                .putExtra("EXTRA_MESSAGE_OBJ", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
