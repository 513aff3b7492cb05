/*
 * Shows a centred message panel with an optional icon, title, subtitle and action button, choosing
 * the content by state. Messages sit in a map keyed by state. The connection-error entry is built
 * in init and can't be replaced, the empty entry comes from XML attributes, and putMessage fills
 * the rest. showState looks up an entry, makes the panel visible and fills each child, and dismiss
 * hides it. Button presses go through handleButtonClick, which may dismiss the panel and then
 * calls the listener set by setOnActionClick or setOnClickListener.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.JvmOverloads
import ru.seltetia.android.pult.R

class MMessageBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds at most one message per state. showState does nothing for a state with no entry, so
     * DEFAULT and CUSTOM show nothing until putMessage stores them.
     */
    private val messages = HashMap<MessageState, MessageContent>()

    /**
     * Stays at the last shown state after dismiss, so handleButtonClick still sees it.
     */
    var current_state = MessageState.DEFAULT
        private set
    private var currentMessage: MessageContent? = null

    private var actionClickListener: (() -> Unit)? = null

    /**
     * When true, a press in the connection-error state hides the box before the listener runs.
     */
    private var dismissAutomatically = true

    private var showAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_one_time_repeat)

    private var icon: ImageView? = null
    private var titleView: FontableTextView? = null
    private var subtitleView: FontableTextView? = null
    private var actionButton: BaseButton? = null
    /**
     * Read from the layout_mode attribute. Mode 2 hides the icon for good and drops the title's
     * top margin and the button's bottom margin.
     */
    private var layoutMode = 0


    init {
        // In the layout editor nothing is inflated, so every child reference stays null and the
        // safe calls below do nothing.
        if (!isInEditMode) {
            val layout = LayoutInflater.from(context).inflate(R.layout.view_message, this, false)
            val params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            layout.layoutParams = params
            addView(layout)
            visibility = View.GONE

            icon = findViewById(R.id.image)
            titleView = findViewById(R.id.title)
            subtitleView = findViewById(R.id.subtitle)
            actionButton = findViewById(R.id.actionButton)
            actionButton?.setOnClickListener(this::handleButtonClick)

            // Fixed text with a retry button and no icon. putMessage ignores this state, so the
            // entry never changes.
            messages[MessageState.CONNECTION_ERROR] = MessageContent(
                context.getString(R.string.error_can_not_connect_try_to_refresh),
                null,
                context.getString(R.string.btn_retry),
                0,
            )

            if (attrs != null) {
                val arr = context.obtainStyledAttributes(attrs, R.styleable.MMessageBox)
                // Any of these attributes left out reads as null or 0, and showState then hides
                // that child.
                messages[MessageState.EMPTY] = MessageContent(
                    arr.getString(R.styleable.MMessageBox_state_empty_text),
                    null,
                    arr.getString(R.styleable.MMessageBox_state_empty_action_text),
                    arr.getResourceId(R.styleable.MMessageBox_state_empty_image, 0),
                )
                val textRole = arr.getColor(R.styleable.MMessageBox_textRole, 0)
                val imageRole = arr.getColor(R.styleable.MMessageBox_imageRole, 0)
                layoutMode = arr.getInt(R.styleable.MMessageBox_layout_mode, layoutMode)
                if (textRole != 0) {
                    titleView?.setTextColor(textRole)
                }
                if (imageRole != 0) {
                    icon?.setColorFilter(imageRole)
                }
                if (layoutMode == 2) {
                    icon?.visibility = View.GONE
                    (titleView?.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = 0
                    (actionButton?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = 0
                }
                arr.recycle()
            }
        }
    }

    /**
     * Dismissing first matters: if a retry listener calls showState again, the box is hidden and
     * gets redrawn and shown.
     */
    private fun handleButtonClick(v: View) {
        if (dismissAutomatically && current_state == MessageState.CONNECTION_ERROR) {
            dismiss()
        }
        actionClickListener?.invoke()
    }

    private fun setVisible(visible: Boolean) {
        if (visible) {
            // Starting the animation only on a change from hidden to visible keeps repeated
            // showState calls from restarting it.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                showAnimation.start()
            }
        } else {
            visibility = View.GONE
        }
    }

    fun putMessage(
        state: MessageState,
        text: String,
        subtext: String? = null,
        actionBtnText: String? = null,
        @DrawableRes img: Int = 0,
        @ColorInt imgTint: Int? = null,
    ) {
        if (state == MessageState.CONNECTION_ERROR) {
            return
        }
        messages[state] = MessageContent(text, subtext, actionBtnText, img, imgTint)
    }

    fun setOnActionClick(onActionClickListener: () -> Unit) {
        this.actionClickListener = onActionClickListener
    }

    fun showState(state: MessageState) {
        val content = messages[state] ?: return

        // Redraws only when something differs. Calling showState(EMPTY) twice while visible with
        // the same content does nothing the second time, but after dismiss the same call shows it
        // again.
        if (visibility != View.VISIBLE || current_state != state || currentMessage != content) {
            showAnimation.cancel()
            current_state = state
            currentMessage = content

            setVisible(true)

            // A null, empty or literal "@null" string hides the child rather than showing it. The
            // subtitle and button follow the same rule.
            if (content.text.isNullOrEmpty() || content.text == "@null") {
                titleView?.visibility = View.GONE
            } else {
                titleView?.visibility = View.VISIBLE
                titleView?.text = content.text
            }

            if (content.subtext.isNullOrEmpty() || content.subtext == "@null") {
                subtitleView?.visibility = View.GONE
            } else {
                subtitleView?.visibility = View.VISIBLE
                subtitleView?.text = content.subtext
            }

            if (content.actionBtnText.isNullOrEmpty() || content.actionBtnText == "@null") {
                actionButton?.visibility = View.GONE
            } else {
                actionButton?.visibility = View.VISIBLE
                actionButton?.set_text(content.actionBtnText)
            }

            // Images are never shown in layout mode 2
            if (layoutMode != 2) {
                // Null and 0 both mean no image. A message without a tint clears any earlier
                // colour filter, including one set from the imageRole attribute.
                if (content.image ?: 0 != 0) {
                    icon?.visibility = View.VISIBLE
                    icon?.setImageResource(content.image ?: 0)
                    if (content.imageTint != null) {
                        icon?.setColorFilter(content.imageTint)
                    } else {
                        icon?.setColorFilter(null)
                    }
                } else {
                    icon?.visibility = View.GONE
                }
            } else {
                icon?.visibility = View.GONE
            }
        }
    }

    fun dismiss() {
        setVisible(false)
    }

    fun set_dismiss_automatically(flag: Boolean) {
        dismissAutomatically = flag
    }

    /**
     * Sends the listener to the action button rather than to clicks on the box itself, passing
     * this box as the clicked view. It replaces any listener set with setOnActionClick.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        actionClickListener = { l?.onClick(this) }
    }

    enum class MessageState {
        DEFAULT, CONNECTION_ERROR, EMPTY, CUSTOM
    }

    /**
     * Equality compares the combined hash of all five fields, with null counting as 0. showState
     * relies on this to decide whether to redraw.
     */
    inner class MessageContent(
        val text: String?,
        val subtext: String?,
        val actionBtnText: String?,
        @DrawableRes val image: Int?,
        @ColorInt val imageTint: Int? = null,
    ) {

        override fun equals(other: Any?): Boolean {
            return other is MessageContent && other.hashCode() == hashCode()
        }

        override fun hashCode(): Int {
            var result = text?.hashCode() ?: 0
            result = 31 * result + (subtext?.hashCode() ?: 0)
            result = 31 * result + (actionBtnText?.hashCode() ?: 0)
            result = 31 * result + (image ?: 0)
            result = 31 * result + (imageTint ?: 0)
            return result
        }
    }
}
