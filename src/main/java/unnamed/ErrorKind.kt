package unnamed

/**
 * DEFAULT is the catch-all when no other kind applies.
 */
enum class ErrorKind {
    DEFAULT, // Общая ошибка
    TIME_OUT_ERROR, // Таймаут соединения
    NUMBER_OF_REQUESTS_EXCEEDED, // Превышено количество запросов
    NO_INTERNET, // Нет интернет-соединения
    CANNOT_BE_PROCESSED, // Сервер не смог обработать запрос
    INCORRECT_USER_PASSWORD, // Неправильный логин/пароль
}
