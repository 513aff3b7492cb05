/*
 * Wraps an AppDialog whose custom view is a frame holding one square, padded, rounded image view.
 * Callers put a resource, a bitmap or a QR code built from a string into that view, and each of
 * these then calls showIfHidden, while dismiss closes the dialog. Properties are built in
 * declaration order, so the layout exists before the image view adds itself to it and before the
 * dialog takes it as its view.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

class LoadingImageDialog(private val context: Context) {

    /**
     * -1 and -2 are match_parent width and wrap_content height.
     */
    private val layout =
        FrameLayout(context).apply { layoutParams = FrameLayout.LayoutParams(-1, -2) }
    /**
     * Made square by using card_qr_size for both sides.
     */
    private val imageView: ImageView = ImageView(context).apply {
        val width = context.resources.getDimension(R.dimen.card_qr_size).toInt()
        val padding = context.resources.getDimension(R.dimen.card_qr_padding).toInt()

        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.bg_rounded_white_16dp)

        layoutParams =
            FrameLayout.LayoutParams(width, width).apply { gravity = Gravity.CENTER_HORIZONTAL }
        layout.addView(this)
    }
    private val dialog: AppDialog? = AppDialog.newBuilder(context).apply {
        setTitle(R.string.phone)
        setCustomView(layout)
        setNegativeButton(R.string.ok)
    }.build()

    fun showImageResource(imageResourceId: Int) {
        imageView.setImageResource(imageResourceId)
        showIfHidden()
    }

    fun showImageBitmap(image: Bitmap) {
        imageView.setImageBitmap(image)
        showIfHidden()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun loadImage(data: String) {
        // The image arrives off the main thread, so it is applied through the main looper
        BitmapUtils.generateQrCodeAsync(context, data, { image ->
            handler.post { imageView.setImageBitmap(image) }
        })
        showIfHidden()
    }

    /**
     * Acts only when the dialog does not report itself visible, and any exception from the dialog
     * is swallowed, as it is in dismiss.
     */
    fun showIfHidden() {
        try {
            if (dialog?.isVisible() != true) {
                dialog?.clear()
            }
        } catch (e: Exception) {
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
        }
    }
}
