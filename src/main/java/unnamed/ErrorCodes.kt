/*
 * Holds the catalogue of error descriptors: each ErrorInfo pairs an Int message with a numeric
 * code, an optional custom text and a silent flag. The errorNNN fields are built when the object
 * initializes. Those without an explicit code take codes from a shared counter in declaration
 * order. Named errors go through a synchronized cache keyed by code, so every request for one code
 * returns the same instance. withCustomMessage derives a new error with code 199, and
 * collectErrorFields lists the field-held errors by reflection. The companion and the top-level
 * typealiases only give other names for the same object and class.
 */
package unnamed

import ru.seltetia.android.pult.R

/**
 * Properties initialize top to bottom when the object is first used, and three placements rely on
 * that order. First, the counter must stay above every ErrorInfo field; moved below them, nextCode
 * would read the JVM default 0 and the counter would then be reset to 200. Second, the auto-coded
 * fields take their codes in the order they appear. Third, namedErrors must come before the
 * upper-case constants that call named().
 */
object ErrorCodes {
    // Errors declared without an explicit code get the next one from 200 upwards, in declaration order
    var codeCounter = 200

    /**
     * Post-increment returns the current value and then advances, so the first call yields 200 and
     * leaves 201. It is reached only through the ErrorInfo constructor's default, which Kotlin
     * evaluates only when no code argument is given. After initialization the counter stands at
     * 329. Because it is a public var, any write to it shifts the codes of errors built later.
     */
    private fun nextCode(): Int = this.codeCounter++

    fun withCustomMessage(error: ErrorInfo, text: String): ErrorInfo
            = if (text.length > 0) ErrorInfo(error.message, text, 199, false) else error

    /**
     * Lists, as (code, message, property name), every property of this object whose value is an
     * ErrorInfo. That means the errorNNN fields and the upper-case constants such as
     * BAD_UPDATE_VERSION. Errors handed out only by functions like commonError() live inside the
     * namedErrors map, so they are not listed, and neither are results of withCustomMessage.
     */
    fun collectErrorFields(): List<Triple<Int, Int, String>> {
        val list = ArrayList<Triple<Int, Int, String>>()
        // declaredFields also returns fields that hold no error, such as the Int counter, the
        // HashMap cache and the object's own instance field. The Java reflection API promises no
        // order, so callers should not rely on list position.
        for (field in javaClass.declaredFields) {
            // as? yields null for any value that is not an ErrorInfo, which drops the counter, the
            // map and the instance without a separate type check.
            val error = field.get(this) as? ErrorInfo
            if (error != null) {
                // Several entries can share a message (error215, error216 and error219 are built
                // with the same one), but code and name tell them apart. For example, the entry
                // for error200 is (200, its message, "error200").
                list.add(Triple(error.code, error.message, field.name))
            }
        }
        return list
    }

    /**
     * Same as withCustomMessage. With non-empty text it returns a new ErrorInfo that keeps only
     * the original's message, stores the text as customMsg, replaces the code with 199 and clears
     * silent. With empty text it returns the argument itself. Example: error113 (code 113, silent)
     * plus "x" gives code 199 and silent false, so the original code is lost. Two calls with the
     * same message and text give separate instances that still compare equal.
     */
    fun errorWithCustomMsg(error: ErrorInfo, custom_msg: String): ErrorInfo = withCustomMessage(error, custom_msg)

    /**
     * A value object for one error: its four properties never change after construction. Equality
     * covers all four, so two instances built separately with identical arguments behave as the
     * same key in maps and sets.
     */
    class ErrorInfo {
        // Passed in unchanged: a raw Int for the errorNNN fields and an R.string entry for the
        // named errors. Many errors share one value.
        val message: Int
        // Null for every error built in this object except those from withCustomMessage, which
        // stores the caller's non-empty text here.
        val customMsg: String?
        val code: Int
        // True only for error113, error114 and error115 among the errors defined here. named()
        // leaves it at the default false, and withCustomMessage sets it to false.
        val silent: Boolean

        // The default code is evaluated afresh on each call that omits code, so every such
        // construction uses up one counter value. After initialization, ErrorInfo(m) gets code 329
        // and the next one gets 330, so two errors built this way with the same message differ in
        // code. Passing code explicitly leaves the counter untouched.
        constructor(message: Int, custom_msg: String? = null, code: Int = nextCode(), silent: Boolean = false) {
            this.message = message
            this.customMsg = custom_msg
            this.code = code
            this.silent = silent
        }
        // Equal only when message, customMsg, code and silent all match. Kotlin's != on the
        // nullable text treats two nulls as equal. Errors sharing a message but not a code, like
        // error215 and error216, are therefore unequal. The first branch returns early for the
        // very same instance, which is what repeated named-error calls yield.
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is ErrorInfo) {
                return false
            } else if (this.message != other.message) {
                return false
            } else if (this.customMsg != other.customMsg) {
                return false
            } else if (this.code != other.code) {
                return false
            } else if (this.silent != other.silent) {
                return false
            } else {
                return true
            }
        }
        // Combines the four fields in equals' order with multiplier 31, using 0 for a null
        // customMsg and 1 or 0 for silent, so equal errors always hash alike. For code 200, no
        // text and silent false, the result is (31 * (31 * message + 0) + 200) * 31 + 0. Large
        // message values overflow Int and wrap, which changes the number but keeps equal errors
        // hashing alike.
        override fun hashCode(): Int = ((31 * (31 * this.message + (customMsg?.hashCode() ?: 0)) + this.code) * 31 + (if (this.silent) 1 else 0))
        // Shows only the code, so errors with different messages or texts can print alike; every
        // withCustomMessage result prints ERROR code=199.
        override fun toString(): String = "ERROR code=" + this.code

        /** The named errors, reachable from the error type as well. */
        companion object {
            /**
             * Each forwarder just calls the function of the same name on ErrorCodes, so it returns
             * that same cached instance. Only some named errors have a forwarder here. For
             * example, unexpectedResponseError, timeoutError and the upper-case constants are
             * reachable only through ErrorCodes.
             */
            @JvmStatic fun commonError(): ErrorInfo = ErrorCodes.commonError()
            @JvmStatic fun defaultError(): ErrorInfo = ErrorCodes.defaultError()
            @JvmStatic fun genericError(): ErrorInfo = ErrorCodes.genericError()
            @JvmStatic fun generalError(): ErrorInfo = ErrorCodes.generalError()
            @JvmStatic fun unknownError(): ErrorInfo = ErrorCodes.unknownError()
            @JvmStatic fun unknown(): ErrorInfo = ErrorCodes.unknown()
            @JvmStatic fun create(): ErrorInfo = ErrorCodes.create()
            @JvmStatic fun getDefaultError(): ErrorInfo = ErrorCodes.getDefaultError()
            @JvmStatic fun getDefaultInstance(): ErrorInfo = ErrorCodes.getDefaultInstance()
            @JvmStatic fun unexpectedError(): ErrorInfo = ErrorCodes.unexpectedError()
            @JvmStatic fun processingFailed(): ErrorInfo = ErrorCodes.processingFailed()
            @JvmStatic fun saveFailed(): ErrorInfo = ErrorCodes.saveFailed()
            @JvmStatic fun requestFailed(): ErrorInfo = ErrorCodes.requestFailed()
            @JvmStatic fun networkError(): ErrorInfo = ErrorCodes.networkError()
            @JvmStatic fun connectionError(): ErrorInfo = ErrorCodes.connectionError()
            @JvmStatic fun getNetworkError(): ErrorInfo = ErrorCodes.getNetworkError()
            @JvmStatic fun outOfMemory(): ErrorInfo = ErrorCodes.outOfMemory()
            @JvmStatic fun keyNotReady(): ErrorInfo = ErrorCodes.keyNotReady()
            @JvmStatic fun cannotShowNumber(): ErrorInfo = ErrorCodes.cannotShowNumber()
            @JvmStatic fun cannotShowRoute(): ErrorInfo = ErrorCodes.cannotShowRoute()
            @JvmStatic fun orderNotFound(): ErrorInfo = ErrorCodes.orderNotFound()
            @JvmStatic fun noOrder(): ErrorInfo = ErrorCodes.noOrder()
            @JvmStatic fun noOrdersError(): ErrorInfo = ErrorCodes.noOrdersError()
            @JvmStatic fun orderOutdated(): ErrorInfo = ErrorCodes.orderOutdated()
            @JvmStatic fun orderUpdateRequired(): ErrorInfo = ErrorCodes.orderUpdateRequired()
            @JvmStatic fun orderChangedError(): ErrorInfo = ErrorCodes.orderChangedError()
            @JvmStatic fun invalidAmount(): ErrorInfo = ErrorCodes.invalidAmount()
            @JvmStatic fun invalidSum(): ErrorInfo = ErrorCodes.invalidSum()
            @JvmStatic fun amountTooSmall(): ErrorInfo = ErrorCodes.amountTooSmall()
            @JvmStatic fun minSumError(): ErrorInfo = ErrorCodes.minSumError()
            @JvmStatic fun maxSumError(): ErrorInfo = ErrorCodes.maxSumError()
            @JvmStatic fun withdrawLimitExceeded(): ErrorInfo = ErrorCodes.withdrawLimitExceeded()
            @JvmStatic fun rateLimitError(): ErrorInfo = ErrorCodes.rateLimitError()
            @JvmStatic fun insufficientFunds(): ErrorInfo = ErrorCodes.insufficientFunds()
            @JvmStatic fun insufficientBalance(): ErrorInfo = ErrorCodes.insufficientBalance()
            @JvmStatic fun notEnoughBalance(): ErrorInfo = ErrorCodes.notEnoughBalance()
            @JvmStatic fun negativeBalance(): ErrorInfo = ErrorCodes.negativeBalance()
            @JvmStatic fun emptyBalance(): ErrorInfo = ErrorCodes.emptyBalance()
            @JvmStatic fun insufficientFundsForWithdraw(): ErrorInfo = ErrorCodes.insufficientFundsForWithdraw()
            @JvmStatic fun companyBalanceError(): ErrorInfo = ErrorCodes.companyBalanceError()
            @JvmStatic fun methodNotSelected(): ErrorInfo = ErrorCodes.methodNotSelected()
            @JvmStatic fun cardIsNotAllowed(): ErrorInfo = ErrorCodes.cardIsNotAllowed()
            @JvmStatic fun cardNotAllowed(): ErrorInfo = ErrorCodes.cardNotAllowed()
            @JvmStatic fun invalidPhone(): ErrorInfo = ErrorCodes.invalidPhone()
            @JvmStatic fun invalidDriver(): ErrorInfo = ErrorCodes.invalidDriver()
            @JvmStatic fun bankDataInvalid(): ErrorInfo = ErrorCodes.bankDataInvalid()
            @JvmStatic fun cannotCloseOrder(): ErrorInfo = ErrorCodes.cannotCloseOrder()
            @JvmStatic fun cannotCancelWaiting(): ErrorInfo = ErrorCodes.cannotCancelWaiting()
            @JvmStatic fun shiftClosed(): ErrorInfo = ErrorCodes.shiftClosed()
            @JvmStatic fun shiftOpenFailed(): ErrorInfo = ErrorCodes.shiftOpenFailed()
            @JvmStatic fun geozoneUnavailable(): ErrorInfo = ErrorCodes.geozoneUnavailable()
            @JvmStatic fun locationsNotSent(): ErrorInfo = ErrorCodes.locationsNotSent()
            @JvmStatic fun tariffNotFound(): ErrorInfo = ErrorCodes.tariffNotFound()
            @JvmStatic fun transitWaitingError(): ErrorInfo = ErrorCodes.transitWaitingError()
            @JvmStatic fun paidWaitingActive(): ErrorInfo = ErrorCodes.paidWaitingActive()
            @JvmStatic fun paidWaitingUnavailable(): ErrorInfo = ErrorCodes.paidWaitingUnavailable()
            @JvmStatic fun noActivityError(): ErrorInfo = ErrorCodes.noActivityError()
            @JvmStatic fun noData(): ErrorInfo = ErrorCodes.noData()
            @JvmStatic fun documentsMissing(): ErrorInfo = ErrorCodes.documentsMissing()
            @JvmStatic fun photosIncomplete(): ErrorInfo = ErrorCodes.photosIncomplete()
            @JvmStatic fun photoProcessingError(): ErrorInfo = ErrorCodes.photoProcessingError()
            @JvmStatic fun faceNotFound(): ErrorInfo = ErrorCodes.faceNotFound()
            @JvmStatic fun workNotReady(): ErrorInfo = ErrorCodes.workNotReady()
            /**
             * Adding a named error to ErrorCodes does not add a forwarder here; one has to be
             * written out by hand.
             */
            @JvmStatic fun qrPayCheckError(): ErrorInfo = ErrorCodes.qrPayCheckError()
        }
    }

    /**
     * From here to error328 each field omits code, so declaration order alone sets the codes:
     * error200 gets 200, and so on up to error328 with 328. Inserting, removing or reordering a
     * line in this block shifts the code of every field below it. The number in a field's name
     * would then no longer match its code.
     */
    val error200: ErrorInfo = ErrorInfo(2131820960)
    val error201: ErrorInfo = ErrorInfo(2131821169)
    val error202: ErrorInfo = ErrorInfo(2131821166)
    val error203: ErrorInfo = ErrorInfo(2131821167)
    val error204: ErrorInfo = ErrorInfo(2131821164)
    val error205: ErrorInfo = ErrorInfo(2131821158)
    val error206: ErrorInfo = ErrorInfo(2131821160)
    val error207: ErrorInfo = ErrorInfo(2131821172)
    val error208: ErrorInfo = ErrorInfo(2131821157)
    val error209: ErrorInfo = ErrorInfo(2131821161)
    val error210: ErrorInfo = ErrorInfo(2131821162)
    val error211: ErrorInfo = ErrorInfo(2131821165)
    val error212: ErrorInfo = ErrorInfo(2131821163)
    val error213: ErrorInfo = ErrorInfo(2131821155)
    val error214: ErrorInfo = ErrorInfo(2131821156)
    val error215: ErrorInfo = ErrorInfo(2131821168)
    val error216: ErrorInfo = ErrorInfo(2131821168)
    val error217: ErrorInfo = ErrorInfo(2131821173)
    val error218: ErrorInfo = ErrorInfo(2131821171)
    val error219: ErrorInfo = ErrorInfo(2131821168)
    val error220: ErrorInfo = ErrorInfo(2131821208)
    val error221: ErrorInfo = ErrorInfo(2131821207)
    val error222: ErrorInfo = ErrorInfo(2131821205)
    val error223: ErrorInfo = ErrorInfo(2131821206)
    val error224: ErrorInfo = ErrorInfo(2131821354)
    val error225: ErrorInfo = ErrorInfo(2131821355)
    val error226: ErrorInfo = ErrorInfo(2131821262)
    val error227: ErrorInfo = ErrorInfo(2131821263)
    val error228: ErrorInfo = ErrorInfo(2131821260)
    val error229: ErrorInfo = ErrorInfo(2131821139)
    val error230: ErrorInfo = ErrorInfo(2131821258)
    val error231: ErrorInfo = ErrorInfo(2131821261)
    val error232: ErrorInfo = ErrorInfo(2131821265)
    val error233: ErrorInfo = ErrorInfo(2131821259)
    val error234: ErrorInfo = ErrorInfo(2131821264)
    val error235: ErrorInfo = ErrorInfo(2131821127)
    val error236: ErrorInfo = ErrorInfo(2131821132)
    val error237: ErrorInfo = ErrorInfo(2131821242)
    val error238: ErrorInfo = ErrorInfo(2131821131)
    val error239: ErrorInfo = ErrorInfo(2131821133)
    val error240: ErrorInfo = ErrorInfo(2131821130)
    val error241: ErrorInfo = ErrorInfo(2131821128)
    val error242: ErrorInfo = ErrorInfo(2131821129)
    val error243: ErrorInfo = ErrorInfo(2131821120)
    val error244: ErrorInfo = ErrorInfo(2131821138)
    val error245: ErrorInfo = ErrorInfo(2131821137)
    val error246: ErrorInfo = ErrorInfo(2131821135)
    val error247: ErrorInfo = ErrorInfo(2131821134)
    val error248: ErrorInfo = ErrorInfo(2131821270)
    val error249: ErrorInfo = ErrorInfo(2131821271)
    val error250: ErrorInfo = ErrorInfo(2131821269)
    val error251: ErrorInfo = ErrorInfo(2131821222)
    val error252: ErrorInfo = ErrorInfo(2131821223)
    val error253: ErrorInfo = ErrorInfo(2131821276)
    val error254: ErrorInfo = ErrorInfo(2131821210)
    val error255: ErrorInfo = ErrorInfo(2131821248)
    val error256: ErrorInfo = ErrorInfo(2131821253)
    val error257: ErrorInfo = ErrorInfo(2131821231)
    val error258: ErrorInfo = ErrorInfo(2131821288)
    val error259: ErrorInfo = ErrorInfo(2131821284)
    val error260: ErrorInfo = ErrorInfo(2131821283)
    val error261: ErrorInfo = ErrorInfo(2131821287)
    val error262: ErrorInfo = ErrorInfo(2131821286)
    val error263: ErrorInfo = ErrorInfo(2131821282)
    val error264: ErrorInfo = ErrorInfo(2131821285)
    val error265: ErrorInfo = ErrorInfo(2131821199)
    val error266: ErrorInfo = ErrorInfo(2131821200)
    val error267: ErrorInfo = ErrorInfo(2131821198)
    val error268: ErrorInfo = ErrorInfo(2131821142)
    val error269: ErrorInfo = ErrorInfo(2131821216)
    val error270: ErrorInfo = ErrorInfo(2131821202)
    val error271: ErrorInfo = ErrorInfo(2131821221)
    val error272: ErrorInfo = ErrorInfo(2131821175)
    val error273: ErrorInfo = ErrorInfo(2131821177)
    val error274: ErrorInfo = ErrorInfo(2131821176)
    val error275: ErrorInfo = ErrorInfo(2131821190)
    val error276: ErrorInfo = ErrorInfo(2131821187)
    val error277: ErrorInfo = ErrorInfo(2131821186)
    /**
     * error278 carries the same message value as error244 and as error121, which has explicit code
     * 121. Equality and hashCode still separate all three by code.
     */
    val error278: ErrorInfo = ErrorInfo(2131821138)
    val error279: ErrorInfo = ErrorInfo(2131821188)
    val error280: ErrorInfo = ErrorInfo(2131821191)
    val error281: ErrorInfo = ErrorInfo(2131821174)
    val error282: ErrorInfo = ErrorInfo(2131821249)
    val error283: ErrorInfo = ErrorInfo(2131821254)
    val error284: ErrorInfo = ErrorInfo(2131821250)
    val error285: ErrorInfo = ErrorInfo(2131821147)
    val error286: ErrorInfo = ErrorInfo(2131821148)
    val error287: ErrorInfo = ErrorInfo(2131821147)
    val error288: ErrorInfo = ErrorInfo(2131821146)
    val error289: ErrorInfo = ErrorInfo(2131821195)
    val error290: ErrorInfo = ErrorInfo(2131821197)
    val error291: ErrorInfo = ErrorInfo(2131821293)
    val error292: ErrorInfo = ErrorInfo(2131821294)
    val error293: ErrorInfo = ErrorInfo(2131821247)
    val error294: ErrorInfo = ErrorInfo(2131821680)
    val error295: ErrorInfo = ErrorInfo(2131821246)
    val error296: ErrorInfo = ErrorInfo(2131821245)
    val error297: ErrorInfo = ErrorInfo(2131822300)
    val error298: ErrorInfo = ErrorInfo(2131821244)
    val error299: ErrorInfo = ErrorInfo(2131821152)
    val error300: ErrorInfo = ErrorInfo(2131821317)
    val error301: ErrorInfo = ErrorInfo(2131821197)
    val error302: ErrorInfo = ErrorInfo(2131821682)
    val error303: ErrorInfo = ErrorInfo(2131821197)
    val error304: ErrorInfo = ErrorInfo(2131822344)
    val error305: ErrorInfo = ErrorInfo(2131821275)
    val error306: ErrorInfo = ErrorInfo(2131821179)
    val error307: ErrorInfo = ErrorInfo(2131821314)
    val error308: ErrorInfo = ErrorInfo(2131821313)
    val error309: ErrorInfo = ErrorInfo(2131821312)
    val error310: ErrorInfo = ErrorInfo(2131821310)
    val error311: ErrorInfo = ErrorInfo(2131821311)
    val error312: ErrorInfo = ErrorInfo(2131821682)
    val error313: ErrorInfo = ErrorInfo(2131821682)
    val error314: ErrorInfo = ErrorInfo(2131821493)
    val error315: ErrorInfo = ErrorInfo(2131821141)
    val error316: ErrorInfo = ErrorInfo(2131821196)
    val error317: ErrorInfo = ErrorInfo(2131820865)
    val error318: ErrorInfo = ErrorInfo(2131821281)
    val error319: ErrorInfo = ErrorInfo(2131821280)
    val error320: ErrorInfo = ErrorInfo(2131821277)
    val error321: ErrorInfo = ErrorInfo(2131821278)
    val error322: ErrorInfo = ErrorInfo(2131821279)
    val error323: ErrorInfo = ErrorInfo(2131820886)
    val error324: ErrorInfo = ErrorInfo(2131821386)
    val error325: ErrorInfo = ErrorInfo(2131821279)
    val error326: ErrorInfo = ErrorInfo(2131821256)
    val error327: ErrorInfo = ErrorInfo(2131821257)
    /**
     * The last counter-coded field. After it, the counter holds 329, the first code any later
     * ErrorInfo built without an explicit code receives.
     */
    val error328: ErrorInfo = ErrorInfo(2131821220)
    /**
     * Explicit codes 100 to 123 bypass nextCode, so this block does not move the counter. None of
     * these codes coincide with 199 or with 200–328.
     */
    val error100: ErrorInfo = ErrorInfo(2131821120, code = 100)
    val error101: ErrorInfo = ErrorInfo(2131821154, code = 101)
    val error102: ErrorInfo = ErrorInfo(2131821153, code = 102)
    val error103: ErrorInfo = ErrorInfo(2131820981, code = 103)
    val error104: ErrorInfo = ErrorInfo(2131821233, code = 104)
    val error105: ErrorInfo = ErrorInfo(2131821122, code = 105)
    val error106: ErrorInfo = ErrorInfo(2131821232, code = 106)
    val error107: ErrorInfo = ErrorInfo(2131821235, code = 107)
    val error108: ErrorInfo = ErrorInfo(2131821243, code = 108)
    val error109: ErrorInfo = ErrorInfo(2131821295, code = 109)
    val error110: ErrorInfo = ErrorInfo(2131821139, code = 110)
    val error111: ErrorInfo = ErrorInfo(2131821291, code = 111)
    val error112: ErrorInfo = ErrorInfo(2131821213, code = 112)
    /**
     * error113 to error115 are the only errors in this object built with silent = true. Apart from
     * that flag and its code, error114 has the same message value as error100.
     */
    val error113: ErrorInfo = ErrorInfo(2131821178, code = 113, silent = true)
    val error114: ErrorInfo = ErrorInfo(2131821120, code = 114, silent = true)
    val error115: ErrorInfo = ErrorInfo(2131821298, code = 115, silent = true)
    val error116: ErrorInfo = ErrorInfo(2131821175, code = 116)
    val error117: ErrorInfo = ErrorInfo(2131821682, code = 117)
    val error118: ErrorInfo = ErrorInfo(2131822211, code = 118)
    val error119: ErrorInfo = ErrorInfo(2131821241, code = 119)
    val error120: ErrorInfo = ErrorInfo(2131821234, code = 120)
    val error121: ErrorInfo = ErrorInfo(2131821138, code = 121)
    val error122: ErrorInfo = ErrorInfo(2131820887, code = 122)
    val error123: ErrorInfo = ErrorInfo(2131821300, code = 123)

    /**
     * The cache behind named(), keyed by code. It must stay declared above the upper-case
     * constants such as BAD_UPDATE_VERSION, because they call named() while the object
     * initializes. If the map were declared after them, the lookup would hit a null field and
     * initialization would fail. Access is synchronized on the map, so concurrent first requests
     * for one code still create a single instance.
     */
    private val namedErrors = HashMap<Int, ErrorInfo>()

    /** One instance per code, so that named errors compare equal. */
    private fun named(code: Int, message: Int): ErrorInfo =
        synchronized(namedErrors) { namedErrors.getOrPut(code) { ErrorInfo(message, code = code) } }

    // Named errors, each with its message in strings_net.xml; codes 400 and up
    fun commonError(): ErrorInfo = named(400, R.string.error_common)
    /**
     * Like every function in this run, it asks named() for its own code. The first call creates
     * the ErrorInfo, and later calls return that same instance. It shares R.string.error_common
     * with commonError, but its code is 401 against 400, so the two are not equal. The message
     * argument is used only when the entry is first created.
     */
    fun defaultError(): ErrorInfo = named(401, R.string.error_common)
    fun genericError(): ErrorInfo = named(402, R.string.error_common)
    fun generalError(): ErrorInfo = named(403, R.string.error_common)
    fun unknownError(): ErrorInfo = named(404, R.string.error_common)
    fun unknown(): ErrorInfo = named(405, R.string.error_common)
    fun create(): ErrorInfo = named(406, R.string.error_common)
    fun getDefaultError(): ErrorInfo = named(407, R.string.error_common)
    fun getDefaultInstance(): ErrorInfo = named(408, R.string.error_common)
    fun unexpectedError(): ErrorInfo = named(409, R.string.error_common)
    fun unexpectedResponseError(): ErrorInfo = named(410, R.string.error_common)
    fun resultError(): ErrorInfo = named(411, R.string.error_common)
    fun genericErrorMessage(): ErrorInfo = named(412, R.string.error_common)
    fun customMessageTemplate(): ErrorInfo = named(413, R.string.error_common)
    fun loadError(): ErrorInfo = named(414, R.string.error_common)
    fun processingFailed(): ErrorInfo = named(415, R.string.error_common)
    fun saveFailed(): ErrorInfo = named(416, R.string.error_common)
    fun requestFailed(): ErrorInfo = named(417, R.string.error_common)
    fun requestFailedError(): ErrorInfo = named(418, R.string.error_common)
    fun databaseError(): ErrorInfo = named(419, R.string.error_common)
    /**
     * Codes 420 to 425 all carry R.string.error_network, so a caller that needs to tell them apart
     * must compare code, since message is identical.
     */
    fun networkError(): ErrorInfo = named(420, R.string.error_network)
    fun connectionError(): ErrorInfo = named(421, R.string.error_network)
    fun getNetworkError(): ErrorInfo = named(422, R.string.error_network)
    fun timeoutError(): ErrorInfo = named(423, R.string.error_network)
    fun retryLaterError(): ErrorInfo = named(424, R.string.error_network)
    fun temporaryError(): ErrorInfo = named(425, R.string.error_network)
    fun databaseFullError(): ErrorInfo = named(426, R.string.error_database_full)
    fun outOfMemory(): ErrorInfo = named(427, R.string.error_database_full)
    fun authError(): ErrorInfo = named(428, R.string.error_auth)
    fun keyNotReady(): ErrorInfo = named(429, R.string.error_auth)
    fun blockError(): ErrorInfo = named(430, R.string.error_blocked)
    fun blockedError(): ErrorInfo = named(431, R.string.error_blocked)
    fun notAllowed(): ErrorInfo = named(432, R.string.error_not_allowed)
    fun restrictionError(): ErrorInfo = named(433, R.string.error_not_allowed)
    fun denialError(): ErrorInfo = named(434, R.string.error_not_allowed)
    fun rejectionError(): ErrorInfo = named(435, R.string.error_not_allowed)
    fun noOrderAccess(): ErrorInfo = named(436, R.string.error_not_allowed)
    fun cannotShowNumber(): ErrorInfo = named(437, R.string.error_not_allowed)
    fun cannotShowRoute(): ErrorInfo = named(438, R.string.error_not_allowed)
    fun orderNotFound(): ErrorInfo = named(439, R.string.error_order_not_found)
    fun noOrder(): ErrorInfo = named(440, R.string.error_order_not_found)
    fun orderMissingError(): ErrorInfo = named(441, R.string.error_order_not_found)
    fun noOrdersError(): ErrorInfo = named(442, R.string.error_order_not_found)
    fun emptyListError(): ErrorInfo = named(443, R.string.error_order_not_found)
    fun noExecutingOrder(): ErrorInfo = named(444, R.string.error_order_not_found)
    fun notExecutingOrderError(): ErrorInfo = named(445, R.string.error_order_not_found)
    fun orderUnavailable(): ErrorInfo = named(446, R.string.error_order_unavailable)
    fun orderUnavailableError(): ErrorInfo = named(447, R.string.error_order_unavailable)
    fun orderOutdated(): ErrorInfo = named(448, R.string.error_order_unavailable)
    fun orderOutdatedError(): ErrorInfo = named(449, R.string.error_order_unavailable)
    fun needUpdateOrderError(): ErrorInfo = named(450, R.string.error_order_update)
    fun orderUpdateRequired(): ErrorInfo = named(451, R.string.error_order_update)
    fun orderChangedError(): ErrorInfo = named(452, R.string.error_order_update)
    fun bookNotSyncedError(): ErrorInfo = named(453, R.string.error_order_update)
    fun checklistNotSyncedError(): ErrorInfo = named(454, R.string.error_order_update)
    fun hasBookedOrdersError(): ErrorInfo = named(455, R.string.error_has_booked_orders)
    fun invalidAmount(): ErrorInfo = named(456, R.string.error_invalid_amount)
    fun invalidSum(): ErrorInfo = named(457, R.string.error_invalid_amount)
    fun amountTooSmall(): ErrorInfo = named(458, R.string.error_invalid_amount)
    fun minSumError(): ErrorInfo = named(459, R.string.error_invalid_amount)
    fun maxSumError(): ErrorInfo = named(460, R.string.error_invalid_amount)
    fun amountExceed(): ErrorInfo = named(461, R.string.error_amount_exceeded)
    fun amountExceeded(): ErrorInfo = named(462, R.string.error_amount_exceeded)
    fun withdrawLimitExceeded(): ErrorInfo = named(463, R.string.error_amount_exceeded)
    fun rateLimitError(): ErrorInfo = named(464, R.string.error_amount_exceeded)
    fun insufficientFunds(): ErrorInfo = named(465, R.string.error_insufficient_funds)
    fun insufficientBalance(): ErrorInfo = named(466, R.string.error_insufficient_funds)
    fun notEnoughBalance(): ErrorInfo = named(467, R.string.error_insufficient_funds)
    fun negativeBalance(): ErrorInfo = named(468, R.string.error_insufficient_funds)
    fun emptyBalance(): ErrorInfo = named(469, R.string.error_insufficient_funds)
    fun insufficientFundsForWithdraw(): ErrorInfo = named(470, R.string.error_insufficient_funds)
    fun companyBalanceError(): ErrorInfo = named(471, R.string.error_insufficient_funds)
    fun insufficientBalls(): ErrorInfo = named(472, R.string.error_insufficient_balls)
    fun cardNotSelected(): ErrorInfo = named(473, R.string.error_card_not_selected)
    fun methodNotSelected(): ErrorInfo = named(474, R.string.error_card_not_selected)
    fun cardIsNotAllowed(): ErrorInfo = named(475, R.string.error_card_not_allowed)
    fun cardNotAllowed(): ErrorInfo = named(476, R.string.error_card_not_allowed)
    fun invalidPhone(): ErrorInfo = named(477, R.string.error_invalid_phone)
    fun emptyPhones(): ErrorInfo = named(478, R.string.error_invalid_phone)
    fun invalidDriver(): ErrorInfo = named(479, R.string.error_invalid_driver)
    fun bankDataInvalid(): ErrorInfo = named(480, R.string.error_bank_data)
    fun splitPaymentUnavailable(): ErrorInfo = named(481, R.string.error_split_payment)
    fun serviceNotFound(): ErrorInfo = named(482, R.string.error_service_not_found)
    fun storeOpenError(): ErrorInfo = named(483, R.string.error_store_open)
    fun successCloseError(): ErrorInfo = named(484, R.string.error_success_close)
    fun cannotCloseOrder(): ErrorInfo = named(485, R.string.error_success_close)
    fun keepOpenError(): ErrorInfo = named(486, R.string.error_keep_open)
    fun cancelled(): ErrorInfo = named(487, R.string.error_cancelled)
    fun waitingCanceled(): ErrorInfo = named(488, R.string.error_cancelled)
    fun cannotCancelWaiting(): ErrorInfo = named(489, R.string.error_cancelled)
    fun cityNotAllowed(): ErrorInfo = named(490, R.string.error_city_not_allowed)
    fun nickNameRequired(): ErrorInfo = named(491, R.string.error_nick_required)
    fun confirmPolicyFailed(): ErrorInfo = named(492, R.string.error_confirm_policy)
    fun carSelectionFailed(): ErrorInfo = named(493, R.string.error_car_selection)
    fun noCarsAvailable(): ErrorInfo = named(494, R.string.error_car_selection)
    fun noAnswerSelected(): ErrorInfo = named(495, R.string.error_no_answer)
    fun emptyAnswer(): ErrorInfo = named(496, R.string.error_no_answer)
    fun getNoDaySelectedError(): ErrorInfo = named(497, R.string.error_no_day)
    fun shiftUnavailable(): ErrorInfo = named(498, R.string.error_shift_unavailable)
    fun shiftClosed(): ErrorInfo = named(499, R.string.error_shift_unavailable)
    fun shiftOpenFailed(): ErrorInfo = named(500, R.string.error_shift_unavailable)
    fun ordersLimitReached(): ErrorInfo = named(501, R.string.error_orders_limit)
    fun goHomeNotAllowed(): ErrorInfo = named(502, R.string.error_go_home)
    fun geozoneUnavailable(): ErrorInfo = named(503, R.string.error_go_home)
    fun taximeterNotAvailable(): ErrorInfo = named(504, R.string.error_taximeter_unavailable)
    fun taximeterNotAllowed(): ErrorInfo = named(505, R.string.error_taximeter_unavailable)
    fun locationUnavailable(): ErrorInfo = named(506, R.string.error_location)
    fun locationsNotSent(): ErrorInfo = named(507, R.string.error_location)
    fun tooFarForArrived(): ErrorInfo = named(508, R.string.error_too_far_arrived)
    fun tooFarForClientInCar(): ErrorInfo = named(509, R.string.error_too_far_client)
    fun notAtDestination(): ErrorInfo = named(510, R.string.error_not_at_destination)
    fun tooCloseToDestination(): ErrorInfo = named(511, R.string.error_too_close_destination)
    fun tariffNotFound(): ErrorInfo = named(512, R.string.error_tariff_not_found)
    fun transitWaitingError(): ErrorInfo = named(513, R.string.error_transit_waiting)
    fun paidWaitingActive(): ErrorInfo = named(514, R.string.error_paid_waiting_active)
    fun paidWaitingUnavailable(): ErrorInfo = named(515, R.string.error_paid_waiting_unavailable)
    fun noActivityError(): ErrorInfo = named(516, R.string.error_no_activity)
    fun noData(): ErrorInfo = named(517, R.string.error_no_data)
    fun documentsMissing(): ErrorInfo = named(518, R.string.error_documents_missing)
    fun photosIncomplete(): ErrorInfo = named(519, R.string.error_documents_missing)
    fun photoProcessingError(): ErrorInfo = named(520, R.string.error_photo)
    fun faceNotFound(): ErrorInfo = named(521, R.string.error_face)
    fun workNotReady(): ErrorInfo = named(522, R.string.error_work_not_ready)
    fun qrPayCheckError(): ErrorInfo = named(523, R.string.error_qr_check)
    /**
     * From here to URGENT_ISSUE the errors are properties rather than functions, so named() runs
     * for them during object initialization instead of on first use. Each property holds the very
     * instance stored in the map. Unlike the function-based errors, these show up in
     * collectErrorFields.
     */
    val BAD_UPDATE_VERSION: ErrorInfo = named(524, R.string.error_bad_update_version)
    val CANCEL_MANUAL_ROUTE_ERROR: ErrorInfo = named(525, R.string.error_cancel_manual_route)
    val CANCEL_MEDIUM_ERROR: ErrorInfo = named(526, R.string.error_cancel_medium)
    val CLOSE_ZERO_ADDRESS_ERROR: ErrorInfo = named(527, R.string.error_close_zero_address)
    val CREATE_ORDER_ERROR: ErrorInfo = named(528, R.string.error_create_order)
    val CREATE_ORDER_PHONE_TEMPLATE_ERROR: ErrorInfo = named(529, R.string.error_create_order_phone)
    val EMPTY_PHONE_ALREADY_COMPLETED: ErrorInfo = named(530, R.string.error_empty_phone_completed)
    val HAS_ACTIVE_ORDER: ErrorInfo = named(531, R.string.error_has_active_order)
    val LATE_TO_TAKE_ORDER: ErrorInfo = named(532, R.string.error_late_to_take)
    val NO_AUTO_TYPES_ERROR: ErrorInfo = named(533, R.string.error_no_auto_types)
    val ORDER_ALREADY_TAKEN_ME: ErrorInfo = named(534, R.string.error_order_taken_me)
    val ORDER_DONT_EXISTS: ErrorInfo = named(535, R.string.error_order_dont_exists)
    val ORDER_EDIT_ERROR: ErrorInfo = named(536, R.string.error_order_edit)
    val ORDER_EMPTY_ERROR: ErrorInfo = named(537, R.string.error_order_empty)
    val ORDER_EXECUTING_ORDER_ERROR: ErrorInfo = named(538, R.string.error_order_executing)
    val ORDER_INIT_ERROR: ErrorInfo = named(539, R.string.error_order_init)
    val ORDER_MISSING: ErrorInfo = named(540, R.string.error_order_missing)
    val ORDER_MODIFY_GPS_ERROR: ErrorInfo = named(541, R.string.error_order_modify_gps)
    val ORDER_PAYMENT_ERROR: ErrorInfo = named(542, R.string.error_order_payment)
    val ORDER_SELECT_ERROR: ErrorInfo = named(543, R.string.error_order_select)
    val QUANTUM_COMPUTER_ISSUE: ErrorInfo = named(544, R.string.error_quantum)
    val RETHINK_ORDER_INFO: ErrorInfo = named(545, R.string.error_rethink_order)
    val RETRY_ISSUE: ErrorInfo = named(546, R.string.error_retry)
    val SAVE_MEDIUM_ERROR: ErrorInfo = named(547, R.string.error_save_medium)
    val TOO_LATE: ErrorInfo = named(548, R.string.error_too_late)
    val URGENT_ISSUE: ErrorInfo = named(549, R.string.error_urgent)
    /**
     * The errorStatusN functions take the next codes in sequence, 550 for errorStatus3 up to 603
     * for errorStatus223, so the number in the name is not the code. Only the R.string entry
     * carries the same suffix as the name.
     */
    fun errorStatus3(): ErrorInfo = named(550, R.string.error_status_3)
    fun errorStatus6(): ErrorInfo = named(551, R.string.error_status_6)
    fun errorStatus7(): ErrorInfo = named(552, R.string.error_status_7)
    fun errorStatus7HotOrder(): ErrorInfo = named(553, R.string.error_status_7hotorder)
    fun errorStatus10(): ErrorInfo = named(554, R.string.error_status_10)
    fun errorStatus13(): ErrorInfo = named(555, R.string.error_status_13)
    fun errorStatus15(): ErrorInfo = named(556, R.string.error_status_15)
    fun errorStatus16(): ErrorInfo = named(557, R.string.error_status_16)
    fun errorStatus23(): ErrorInfo = named(558, R.string.error_status_23)
    fun errorStatus24(): ErrorInfo = named(559, R.string.error_status_24)
    fun errorStatus25(): ErrorInfo = named(560, R.string.error_status_25)
    fun errorStatus26(): ErrorInfo = named(561, R.string.error_status_26)
    fun errorStatus30(): ErrorInfo = named(562, R.string.error_status_30)
    fun errorStatus33(): ErrorInfo = named(563, R.string.error_status_33)
    fun errorStatus40(): ErrorInfo = named(564, R.string.error_status_40)
    fun errorStatus43(): ErrorInfo = named(565, R.string.error_status_43)
    fun errorStatus48(): ErrorInfo = named(566, R.string.error_status_48)
    fun errorStatus61(): ErrorInfo = named(567, R.string.error_status_61)
    fun errorStatus63(): ErrorInfo = named(568, R.string.error_status_63)
    fun errorStatus88(): ErrorInfo = named(569, R.string.error_status_88)
    fun errorStatus93(): ErrorInfo = named(570, R.string.error_status_93)
    fun errorStatus96(): ErrorInfo = named(571, R.string.error_status_96)
    fun errorStatus102(): ErrorInfo = named(572, R.string.error_status_102)
    fun errorStatus119(): ErrorInfo = named(573, R.string.error_status_119)
    fun errorStatus120(): ErrorInfo = named(574, R.string.error_status_120)
    fun errorStatus121(): ErrorInfo = named(575, R.string.error_status_121)
    fun errorStatus131(): ErrorInfo = named(576, R.string.error_status_131)
    fun errorStatus133(): ErrorInfo = named(577, R.string.error_status_133)
    fun errorStatus134(): ErrorInfo = named(578, R.string.error_status_134)
    fun errorStatus135(): ErrorInfo = named(579, R.string.error_status_135)
    fun errorStatus137(): ErrorInfo = named(580, R.string.error_status_137)
    fun errorStatus138(): ErrorInfo = named(581, R.string.error_status_138)
    fun errorStatus148(): ErrorInfo = named(582, R.string.error_status_148)
    /**
     * errorStatus148, errorStatus148City and errorStatus148Type3 each have their own code and
     * string, so they are three unequal errors.
     */
    fun errorStatus148City(): ErrorInfo = named(583, R.string.error_status_148city)
    fun errorStatus148Type3(): ErrorInfo = named(584, R.string.error_status_148type3)
    fun errorStatus152(): ErrorInfo = named(585, R.string.error_status_152)
    fun errorStatus160(): ErrorInfo = named(586, R.string.error_status_160)
    fun errorStatus164(): ErrorInfo = named(587, R.string.error_status_164)
    fun errorStatus172(): ErrorInfo = named(588, R.string.error_status_172)
    fun errorStatus175(): ErrorInfo = named(589, R.string.error_status_175)
    fun errorStatus176(): ErrorInfo = named(590, R.string.error_status_176)
    fun errorStatus177(): ErrorInfo = named(591, R.string.error_status_177)
    fun errorStatus179(): ErrorInfo = named(592, R.string.error_status_179)
    fun errorStatus181(): ErrorInfo = named(593, R.string.error_status_181)
    fun errorStatus182(): ErrorInfo = named(594, R.string.error_status_182)
    fun errorStatus185(): ErrorInfo = named(595, R.string.error_status_185)
    fun errorStatus196(): ErrorInfo = named(596, R.string.error_status_196)
    fun errorStatus203(): ErrorInfo = named(597, R.string.error_status_203)
    fun errorStatus205(): ErrorInfo = named(598, R.string.error_status_205)
    fun errorStatus206(): ErrorInfo = named(599, R.string.error_status_206)
    fun errorStatus210(): ErrorInfo = named(600, R.string.error_status_210)
    fun errorStatus212(): ErrorInfo = named(601, R.string.error_status_212)
    fun errorStatus220(): ErrorInfo = named(602, R.string.error_status_220)
    /**
     * The highest named code is 603. Because named() caches by code alone, a new entry reusing any
     * code from 400 to 603 would get back the earlier entry's instance and message, not its own.
     */
    fun errorStatus223(): ErrorInfo = named(603, R.string.error_status_223)
}

/**
 * These aliases name the same object. ApiErrors.commonError(), Errors.commonError() and
 * ErrorCodes.commonError() all return one cached instance and share one counter.
 */
typealias ApiErrors = ErrorCodes
typealias ErrorFactory = ErrorCodes
typealias Errors = ErrorCodes
typealias ServerErrors = ErrorCodes
/**
 * Both aliases name the nested class, so code outside the object can write ErrorInfo or ApiError
 * without the ErrorCodes prefix. They add no type of their own.
 */
typealias ApiError = ErrorCodes.ErrorInfo
typealias ErrorInfo = ErrorCodes.ErrorInfo
