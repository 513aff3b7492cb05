package ru.seltetia.android.pult.ui.screens.chat

import unnamed.ChatItem
import unnamed.NoteItem

/**
 * Преобразует элемент сообщения [ChatItem] в его текстовое содержимое.
 * Если событие не является [NoteItem] или текста нет, возвращает пустую строку.
 */
object MessageTextMapper : (ChatItem) -> CharSequence {
    /**
     * Used by refreshMessages to join client note texts before language identification.
     */
    override fun invoke(it: ChatItem): CharSequence = (it as? NoteItem)?.text ?: ""
}
