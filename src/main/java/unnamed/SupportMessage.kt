package unnamed

import java.util.Calendar

/**
 * Сообщение чата поддержки
 */
class MessageModel(
        /**
         * ID сообщения
         */
        var messageId: Long,
        /**
         * Текст сообщения
         */
        val text: String,
        /**
         * Дата и время отправки
         */
        var date: Calendar,
        /**
         * Статус отправки
         */
        var status: MessageStatus,
        /**
         * Тип сообщения.
         */
        val type: MessageType2,
        /**
         * Своё сообщение
         */
        val isOwnMessage: Boolean = true,
        /**
         * Прочитано ли сообщение
         */
        var isRead: Boolean = false) {

    /**
     * status, date and messageId are var, so the same message object is updated in place after
     * sending.
     */
    enum class MessageStatus {

        /** Сообщение отправляется  */
        SENDING,
        /** Сообщение отправлено  */
        SENT,
        /** Сообщение не отправлено  */
        NOT_SENT
    }

}

typealias SupportMessage = MessageModel
typealias SupportStatus = MessageModel.MessageStatus
