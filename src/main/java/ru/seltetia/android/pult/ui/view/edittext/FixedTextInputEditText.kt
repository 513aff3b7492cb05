/*
 * Reports the hint. From API 28 (P) the superclass value is used. On older versions the reflective
 * read below supplies it, and any exception there, such as the field being absent, falls back to
 * the superclass getter.
 */
package ru.seltetia.android.pult.ui.view.edittext

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

/**
 * До API 28 подсказка читается напрямую из поля TextView.mHint через рефлексию
 */
class FixedTextInputEditText @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null
) : PhoneMaskTextInputEditText(context, attrs) {

	override fun getHint(): CharSequence? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			super.getHint()
		} else {
			try {
				superHintHack
			} catch (throwable: Exception) {
				super.getHint()
			}
		}
	}

	private val superHintHack: CharSequence?
		get() {
			val tvType = TextView::class.java
			val hintField = tvType.getDeclaredField("mHint")
			hintField.isAccessible = true
			val value = hintField[this]
			// A null or non-CharSequence field value yields null rather than failing.
			return if (value is CharSequence) value else null
		}
}
