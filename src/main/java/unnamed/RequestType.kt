/*
 * Lists every request kind as an enum constant with a numeric id and transport options. Options
 * left unstated default to an 8000 ms timeout, no retry, no tcp, no compression and logging on, so
 * each constant names only its exceptions. Ids 0 to 8 are internal channels; the other groups
 * start at 10, 40, 50, 130 and 190, with gaps between them. path is resolved through ApiConfig on
 * every read, the accessor methods expose the private flags, and fromId maps an incoming id back
 * to its constant, which works only while ids stay unique.
 */
package unnamed

/**
 * Every request the app sends, and the internal channels that replies are posted on. The id is the
 * TCP "trans" number and the callback filter key; the path is the full URL of the operation.
 */
enum class RequestType(
    val id: Int,
    val timeout: Long = 8000L,
    val isRetryable: Boolean = false,
    private val tcp: Boolean = false,
    private val compressed: Boolean = false,
    private val skipLog: Boolean = false
) {
    // Internal channels: nothing is sent with these
    UNKNOW_TYPE(0),
    /**
     * Internal ids also go through fromId, so each must stay distinct from the request ids below.
     */
    SERVICE_PROCESSING(1),
    SERVICE_ON_SETTINGS_UPDATED(2),
    SERVICE_SOUND(3),
    NEW_MESSAGES(4),
    NOTIF_CONFIRM_ORDER_RESPONSE(5),
    ORDER_CANCELED_MESSAGE(6),
    EXECUTING_ORDER_HAS_CHANGED(7),
    REQUEST_SHOW_BALANCE(8),

    // Sign-in and session
    ENTER(10, timeout = 15000L),
    REQUEST_ACTIVATION_CODE(11),
    ACTIVATE_PULT(12),
    CONFIRM_POLICY(13),
    /**
     * isTcp is true for only two constants, this one and SEND_COORDINATES; all others leave tcp
     * false.
     */
    AUTH_TCP(14, tcp = true),
    /**
     * ENTER, GENERATE_AES_KEY and GET_PULT_SETTINGS are the three types given 15000 ms instead of
     * the 8000 ms default.
     */
    GENERATE_AES_KEY(15, timeout = 15000L),
    GET_SETTINGS(16),
    /**
     * The only constant with compressed set, so isCompressed is false for every other type.
     */
    GET_PULT_SETTINGS(17, timeout = 15000L, compressed = true),
    GET_PULT_PAY_WAITING_TARIFFS(18),
    DRIVER_INFO(19),
    SELECTION_GET_SETTINGS(20),
    /**
     * The only constant with skipLog set, so skipWriteLog is true here alone.
     */
    SEND_COORDINATES(21, tcp = true, skipLog = true),
    /**
     * Built with neither tcp nor skipLog, unlike SEND_COORDINATES above, so skipWriteLog is false
     * for it.
     */
    SEND_COORDINATES_XY(22),
    CHANGE_STATUS(23),
    SEND_ALERT(24),
    DISABLE_SOS(25),
    SET_GCM_TOKEN(26),
    GET_OFERTA(27),
    SET_DRIVER_PHONE2(28),
    GET_AUTO_LIST(29),
    ON_NEW_CAR_SELECTED(30),
    ACCEPT_OFERTA(31),

    // Shift and selection settings
    OPEN_SHIFT(40),
    CLOSE_SHIFT(41),
    GRUZ_SHIFT_OPEN(42),
    GET_SELECTION_SETTINGS(43),
    SET_SELECTION_SETTINGS(44),

    // Orders
    CONFIRM_ORDER_DEFAULT(50, isRetryable = true),
    /**
     * isRetryable is set on six constants: the five order confirmations here and CLOSE_ORDER.
     */
    CONFIRM_ORDER_ON_TOMORROW(51, isRetryable = true),
    CONFIRM_ORDER_F2(52, isRetryable = true),
    DISMISS_ORDER(53),
    UNLOCK_ORDER(54),
    CONFIRM_HOT_ORDER(55, isRetryable = true),
    CONFIRM_OPEN_ORDER(56, isRetryable = true),
    BOOK_ORDER_FROM_POOL(57),
    SET_BOOKING_CHECK(58),
    DELETE_BOOKING_CHECK(59),
    CANCEL_BOOK(60),
    SET_ACCELERATION(61),
    BOOK_SELECT(62),
    BOOK_CONFIRM(63),
    BOOK_CONFIRM_CHANGES(64),
    TRY_GET_AUCTION_ORDER(65),
    SET_AUCTION_ORDER_PRICE(66),
    GET_AUCTION_ORDERS(67),
    PULT_GET_ORDERS(68),
    GET_ORDERS_BY_PERIOD(69),
    GET_ORDERS_BY_ID(70),
    GET_ORDER(71),
    GET_ACTIVE_ORDERS_IN_OLD_FORMAT(72),
    SET_EXECUTING_ORDER(73),
    CLOSE_ORDER(74, isRetryable = true),
    CANCEL_THE_ORDER(75),
    REFUSE_ORDER(76),
    CANCEL_OR_EDIT_ORDER(77),
    CHANGE_ORDER_PAYMENT(78),
    QR_PAY_CREATE(79),
    QR_PAY_CHECK(80),
    CHECK_ORDER_PAYMENT(81),
    PULT_GET_PHONES_DEPARTMENTS(82),
    ORDER_PERCENTS_LOG(83),
    SEND_KKM_DATA(84),
    SEND_ORDER_TICKET(85),
    ORDER_DATA_UPLOAD(86, timeout = 30000L),
    CALCULATE_PRICE(87),
    CALCULATE_EDIT_PRICE(88),
    CREATE_ORDER(89),
    EDIT_ORDER(90),
    CHANGE_BLOCK_PAYMENT(91),
    FIND_CLOSEST_ADDRESS(92),
    SEARCH_OBJECTS(93),
    SEARCH_BUILDINGS(94),
    GET_PROXY_ROUTE(95),
    GET_ROUTE(96),
    GET_ORDER_PARKING(97),
    SET_ORDER_PARKING(98),
    PAID_WAITING_START(99),
    PAID_WAITING_STOP(100),
    PAID_WAITING_CANCEL(101),
    PAID_WAITING_EDIT(102),
    GRUZ_TIMER_GET(103),
    GRUZ_TIMER_SET(104),
    GRUZ_TIMER_FINISH(105),
    GRUZ_GET_ORDER_ON_TOMORROW(106),
    GRUZ_SET_ORDER_ON_TOMORROW(107),
    GRUZ_CLEAR_ORDER_ON_TOMORROW(108),
    GET_BOOK_APPLICATION(109),
    SET_BOOK_APPLICATION(110),
    CLEAR_BOOK_APPLICATION(111),
    TAXIMETER_SEND_LOCATION_PART(112),
    TAXIMETER_RESTORE_WITH_POINTS(113),
    TAXIMETER_CLOSE_ORDER(114),
    TAXIMETER_RESTORE_STATE(115),
    TAXIMETER_GET_B2_TARIFFS(116),
    GET_HEAT_MAPS(117),
    GET_HEAT_MAPS_BY_STATUS(118),
    MINIMALKAS(119),
    INC_COEFFICIENTS(120),
    GET_FREE_DRIVERS(121),
    GET_CURRENT_GEOZONE(122),
    SET_GEOZONE_MODE(123),
    SET_GEOZONE_AREA(124),
    SET_GEOZONE_BUTTON(125),

    // Money, profile, rating, support, chat, media
    GET_DRIVER_BALANCE(130),
    BALANCE_DETAILING(131),
    GET_PRIORITY_DATA(132),
    GET_PAYMENTS_LIST(133),
    ADD_PAYMENT_CARD(134),
    REMOVE_PAYMENT_CARD(135),
    REFILL_BALANCE(136),
    REFILL_BALANCE_BY_URL(137),
    EXPAY_WITHDRAW(138),
    PAYMENTS_WITHDRAW_SENIM(139),
    SEND_MONEY_TO_CLIENT(140),
    GET_TINKOFF_CARDS(141),
    ADD_TINKOFF_CARD(142),
    REMOVE_TINKOFF_CARD(143),
    WITHDRAW_TINKOFF(144),
    GET_FUEL_CARDS(145),
    GET_FUEL_CARD_BALANCE(146),
    REFILL_FUEL_CARD_BALANCE(147),
    GET_PAID_SHIFTS(148),
    BUY_SHIFT(149),
    PARTNERS_SHOPS_GET(150),
    PARTNERS_SHOPS_BUY_PRODUCT(151),
    DRIVER_GET_ORDERS_PLAN(152),
    GET_GF_MOTIVATION(153),
    GET_NEW_MOTIVATION(154),
    GET_WORK_EXPERIENCE_SETT(155),
    GET_DRIVER_RATING(156),
    GET_DRIVER_RATING_HISTORY(157),
    GET_DRIVER_AP_RATING_HISTORY(158),
    GET_SRATE_SCORES(159),
    ACTIVATE_SRATE_BONUS(160),
    DELETE_SRATE_PROMO(161),
    CHANGE_FRANCH_GET_STATE(162),
    CHANGE_FRANCH_SEARCH(163),
    CHANGE_FRANCH_SET(164),
    CHANGE_FRANCH_CLEAR(165),
    RATE_FRANCH_GET_QUESTIONS(166),
    RATE_FRANCH_SEND(167),
    RATE_FRANCH_REPEAT(168),
    INTERVIEW_QUESTIONS(169),
    INTERVIEW_SEND_ANSWERS(170),
    SEND_COMPLAINT(171),
    SEND_FEEDBACK(172),
    SEND_SUPPORT_MESSAGE(173),
    NEW_CHAT_MESSAGES(174),
    CHAT_LOGIST_HISTORY(175),
    CHAT_CLIENT_SEND(176),
    CHAT_LOGIST_SEND(177),
    PHOTO_VALIDATOR_GET_STATE(178),
    /**
     * Seven constants take 30000 ms: ORDER_DATA_UPLOAD, this one, UPLOAD_DRIVER_IMAGE,
     * UPLOAD_DEVICE_LOGS and the three registration uploads.
     */
    PHOTO_VALIDATOR_SEND_PICS(179, timeout = 30000L),
    UPLOAD_DRIVER_IMAGE(180, timeout = 30000L),
    UPLOAD_DEVICE_LOGS(181, timeout = 30000L),
    DRIVER_IMAGE(182),
    APP_UPDATE(183),
    ADD_STAT(184),
    PTK_DYNAMIC_CODE(185),
    RATE_ORDER_CLIENT(186),

    // New-driver registration
    UT_GENERATE_SMS(190),
    UT_ACTIVATE(191),
    UT_STATUS(192),
    UT_CITIES(193),
    UT_UPLOAD_DATA(194, timeout = 30000L),
    UT_GENERATE_CRYPTO_KEYS(195),
    UT_AUTO_STATUS(196),
    AUTO_STATUS(197),
    UT_UPLOAD_AUTO_DATA(198, timeout = 30000L),
    /**
     * The semicolon ends the constant list; the members below are shared by every constant.
     */
    UPLOAD_AUTO_DATA(199, timeout = 30000L);

    /**
     * Full URL of the operation: the server address from the settings plus the route the server
     * gave for it in the key exchange, "/" + the name in lower case until then.
     */
    val path: String
        get() = ApiConfig.urlFor(name)

    /**
     * Returns the constructor value, for example 8000 for GET_ORDER and 30000 for
     * UPLOAD_DRIVER_IMAGE.
     */
    fun timeoutMillis(): Long = timeout

    /** Pooled requests are resent by RequestsPool until a reply echoes their "rtr". */
    fun isPooled(): Boolean = isRetryable

    /**
     * The flags are private constructor values, readable from outside only through these
     * accessors.
     */
    fun isTcp(): Boolean = tcp

    fun isCompressed(): Boolean = compressed

    fun skipWriteLog(): Boolean = skipLog

    /**
     * fromId scans values() linearly, which copies the constant array on each call; ids that fall
     * in a gap, such as 9 or 35, and 0 itself all give UNKNOW_TYPE.
     */
    companion object {
        /** An unknown id gives UNKNOW_TYPE. */
        @JvmStatic
        fun fromId(id: Int): RequestType = values().firstOrNull { it.id == id } ?: UNKNOW_TYPE
    }
}

/**
 * An alias, not a new type: ApiEndpoint and RequestType values are interchangeable.
 */
typealias ApiEndpoint = RequestType
