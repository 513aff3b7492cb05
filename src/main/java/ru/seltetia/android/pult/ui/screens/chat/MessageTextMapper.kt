package ru.seltetia.android.pult.ui.screens.chat

import unnamed.CalendarEvent
import unnamed.NoteItem

/**
 * Преобразует элемент сообщения [CalendarEvent] в его текстовое содержимое.
 * Если событие не является [NoteItem] или текста нет, возвращает пустую строку.
 */
object MessageTextMapper : (CalendarEvent) -> CharSequence {
    /**
     * Used by refreshMessages to join client note texts before language identification.
     */
    override fun invoke(it: CalendarEvent): CharSequence = (it as? NoteItem)?.text ?: ""
}
