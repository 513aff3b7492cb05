/*
 * An editable text field that passes every selection change to at most one listener, after the
 * base class has handled it. Registering a listener replaces the previous one, and passing null
 * stops the forwarding.
 */
package ru.seltetia.android.pult.ui.view.edittext

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import unnamed.SelectableView
import unnamed.SelectionListener

open class PhoneMaskTextInputEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextInputEditText(context, attrs), SelectableView {

    private var selectionListener: SelectionListener? = null

    override fun onSelectionChanged(start: Int, end: Int) {
        super.onSelectionChanged(start, end)
        selectionListener?.onSelectionChanged(start, end)
    }

    override fun setOnSelectionChangedListener(listener: SelectionListener?) {
        this.selectionListener = listener
    }
}
