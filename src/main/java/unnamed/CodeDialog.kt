/*
 * Shows a dialog with a shop name, a code text and a QR image. The dialog is built and its views
 * are looked up only once; later show calls reuse them and only refresh the contents.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import ru.seltetia.android.pult.R

class CodeDialog(val context: Context) {
    var dialog: ConfirmDialog? = null
    var shopNameView: TextView? = null
    var imageView: ImageView? = null
    var codeView: TextView? = null
    val handler: Handler = Handler(Looper.getMainLooper())

    fun show(shop_name: String, code: OrderPoolData.QrCode) {
        // The views are looked up only on the first call, so every later call writes into the same
        // cached views.
        if (dialog == null) {
            val dialog = ConfirmDialog.builder(context)
                .setTitle(R.string.error_ordering_title)
                .setCustomView(R.layout.dialog_code)
                .setPositiveButton(R.string.done)

            this.dialog = dialog.build().also {
                shopNameView = it?.dialog?.findViewById(R.id.item_name)
                imageView = it?.dialog?.findViewById(R.id.qr_image)
                codeView = it?.dialog?.findViewById(R.id.code_text)
            }
        }

        shopNameView?.text = shop_name
        codeView?.text = code.code
        if (code.qrUrl.isNotEmpty()) {
            // The callback may run off the main thread, so the main-looper handler posts the
            // bitmap update onto the UI thread.
            BitmapUtils.generateQrCodeAsync(context, code.qrUrl, { image ->
                handler.post {
                    imageView?.setImageBitmap(image)
                }
            })
        }
        dialog?.clear()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
