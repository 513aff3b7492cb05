/*
 * Shows a centred popup with no title bar that previews either a Message or a plain title and
 * text, with an optional column of action buttons. A Message brings an address title, a date, body
 * text and up to two images. Callers set the action and dismiss callbacks first, then call
 * showMessage or showWithActions. Those methods reset the action set, show the dialog and fill its
 * views; fillMessage and show both end by rebuilding the buttons from that set. Tapping an action
 * reports it to the action callback and then dismisses, and every dismissal reaches the dismiss
 * callback.
 */
package ru.seltetia.android.pult.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import java.util.Calendar
import java.util.HashSet
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.ImageViewerActivity
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.ProgressedImageView
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.DateFormatter
import unnamed.DateFormats
import unnamed.ImageLoader
import unnamed.Message
import unnamed.MessageNotifier

class PreviewMessageDialog(private val context: Context) {
    /**
     * Each action becomes one button: title is the string resource shown on it, and the button's
     * tag carries the constant back to the action callback.
     */
    enum class Action(val title: Int) {
        BUILD_ROUTE(R.string.route),
        CALL(R.string.call_client),
        OPEN_AUTO_INSPECTION(R.string.v3_order_inspection),
        UPLOAD_DOCS(R.string.v3_order_upload_docs),
        GO_TO_CHAT(R.string.v3_order_chat);
    }

    private val dialog: Dialog
    private val dateFormatter: DateFormatter
    private var titleView: FontableTextView? = null
    private var dateView: FontableTextView? = null
    private var bodyView: FontableTextView? = null
    private var buttonsContainer: LinearLayout? = null
    private var imageContainer: LinearLayout? = null
    private var divider: View? = null
    private var imageView: ProgressedImageView? = null
    private var secondaryImageView: ProgressedImageView? = null
    private var message: Message? = null
    /**
     * Must be set before showMessage or showWithActions, because those methods leave the action
     * set empty, and so show no buttons, while it is null.
     */
    private var actionCallback: ((Action) -> Unit)? = null
    /**
     * Runs on every dismissal, whether it comes from the close button, an action tap or the
     * system.
     */
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Actions for the current showing; as this is a set, a duplicate passed to showWithActions
     * still gives only one button.
     */
    private val actions: HashSet<Action> = HashSet()

    init {
        dateFormatter = DateFormats.instance.dayMonthTimeFormat

        dialog = Dialog(context, R.style.Theme_Dialog_TextOverlay)
        // The window gets its transparent background and custom animation style only when it
        // exists.
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_message)
        dialog.setOnDismissListener { di: DialogInterface -> onDismiss(di) }
        val window = dialog.window
        val lp = window?.attributes
        // Centres the dialog; the attributes are written back so the window applies the new
        // gravity.
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp

        // The views are looked up once here, and later methods only change their text, visibility
        // or images.
        titleView = dialog.findViewById(R.id.title)
        dateView = dialog.findViewById(R.id.date)
        bodyView = dialog.findViewById(R.id.body)
        dialog.findViewById<View>(R.id.close_button)?.setOnClickListener { v -> onCloseClick(v) }
        buttonsContainer = dialog.findViewById(R.id.actions)
        imageContainer = dialog.findViewById(R.id.image_container)
        divider = dialog.findViewById(R.id.divider)
        imageView = dialog.findViewById(R.id.image)
        secondaryImageView = dialog.findViewById(R.id.secondary_image)
        imageView?.setOnClickListener { v -> onImageClick(v) }
        secondaryImageView?.setOnClickListener { v -> onSecondaryImageClick(v) }
    }

    /**
     * The tag holds the Action set in refreshButtons. The action callback runs before dismiss, so
     * the dismiss callback always comes after it.
     */
    private fun onActionClick(v: View) {
        actionCallback?.invoke(v.tag as Action)
        dismiss()
    }

    private fun onDismiss(@Suppress("UNUSED_PARAMETER") di: DialogInterface) {
        dismissCallback?.invoke()
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") v: View) {
        dismiss()
    }

    private fun onImageClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Uses the message stored by fillMessage; after show() it is null, so the tap does
        // nothing.
        openImage(message?.image1)
    }

    private fun onSecondaryImageClick(@Suppress("UNUSED_PARAMETER") v: View) {
        openImage(message?.image2)
    }

    /**
     * Runs at the end of every fill, so a reused dialog drops the previous buttons and builds the
     * current set again.
     */
    private fun refreshButtons() {
        if (actions.isNotEmpty()) {
            buttonsContainer?.removeAllViews()
            buttonsContainer?.visibility = View.VISIBLE
            // Buttons are added in the reverse of the HashSet's iteration order, which need not
            // match the order the actions were supplied in.
            for (action in actions.reversed()) {
                val button = BaseButton(context, null, R.style.TextButton)
                button.tag = action
                button.set_text(action.title)
                button.setOnClickListener { v -> onActionClick(v) }
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                buttonsContainer?.addView(button, lp)
            }
        } else {
            // With no actions the old buttons stay in the container but are hidden.
            buttonsContainer?.visibility = View.GONE
        }
    }

    fun setDismissCallback(dismissCallback: () -> Unit) {
        this.dismissCallback = dismissCallback
    }

    private fun openImage(url: String?) {
        // Null or empty URLs are ignored, so a missing image never starts the viewer.
        if (url != null && url.isNotEmpty()) {
            context.startActivity(Intent(context, ImageViewerActivity::class.java).putExtra("EXTRA_IMG_URL", url))
        }
    }

    /**
     * Stores the message for the image taps, fills title, date and body, then lays out the images:
     * for example, an empty image1 with image2 set shows only the secondary view and hides the
     * divider.
     */
    fun fillMessage(message: Message) {
        this.message = message
        titleView?.text = AddressFormatter.describeAddress(context, message)
        dateView?.text = dateFormatter.formatWithOffset(message.date)
        bodyView?.text = message.data

        val image1: String? = message.image1
        val image2: String? = message.image2
        val hasImage1 = image1 != null && image1.isNotEmpty()
        val hasImage2 = image2 != null && image2.isNotEmpty()
        if (!hasImage1 && !hasImage2) {
            imageContainer?.visibility = View.GONE
        } else {
            imageContainer?.visibility = View.VISIBLE
            imageView?.visibility = if (hasImage1) View.VISIBLE else View.GONE
            secondaryImageView?.visibility = if (hasImage2) View.VISIBLE else View.GONE
            // The divider separates the two images, so it shows only when both are present.
            divider?.visibility = if (hasImage1 && hasImage2) View.VISIBLE else View.GONE
            if (hasImage1) {
                imageView?.let {
                    // Clearing first stops the previous message's picture from showing while the
                    // new one loads; a failed load shows bg_no_image.
                    it.setImageDrawable(null)
                    // hasImage1 being true means image1 is non-null; the !! is needed because the
                    // compiler does not smart-cast through the stored boolean.
                    ImageLoader(context, image1!!)
                            .setErrorRes(R.drawable.bg_no_image)
                            .into(it)
                }
            }
            if (hasImage2) {
                secondaryImageView?.let {
                    it.setImageDrawable(null)
                    ImageLoader(context, image2!!)
                            .setErrorRes(R.drawable.bg_no_image)
                            .into(it)
                }
            }
        }
        refreshButtons()
    }

    /**
     * Fills plain title and text without a message: clearing message turns off the image taps,
     * images are hidden and the date is the current time.
     */
    fun show(title: String, text: String) {
        message = null
        imageContainer?.visibility = View.GONE
        titleView?.text = title
        bodyView?.text = text
        dateView?.text = dateFormatter.formatWithOffset(Calendar.getInstance())
        refreshButtons()
    }

    fun setActionCallback(actionCallback: (Action) -> Unit) {
        this.actionCallback = actionCallback
    }

    /**
     * Actions are reset and refilled before fillMessage because its refreshButtons reads them; if
     * show fails, the error is only printed and the views are still filled.
     */
    fun showMessage(message: Message) {
        Analytics.instance.trackScreen(context, "PreviewMessageDialog")
        actions.clear()
        // The actions come from MessageNotifier only when a callback can receive them.
        actionCallback?.let {
            actions.addAll(MessageNotifier.actionsFor(message))
        }
        try {
            // Skipping show while already visible lets the same dialog be refilled with a new
            // message in place.
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fillMessage(message)
    }

    /**
     * Same flow as showMessage, but the buttons are the given actions and the content comes from
     * show(title, text).
     */
    fun showWithActions(title: String, text: String, vararg actions: Action) {
        Analytics.instance.trackScreen(context, "PreviewMessageDialog")
        this.actions.clear()
        actionCallback?.let {
            this.actions.addAll(actions)
        }
        try {
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        show(title, text)
    }

    /**
     * Any exception from dialog.dismiss() is dropped, so onActionClick and the close button need
     * no error handling.
     */
    fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
    }
}
