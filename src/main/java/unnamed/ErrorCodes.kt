package unnamed

/**
 * Codes never repeat: implicit ones run 200 to 328, explicit ones 100 to 123, and custom-message
 * copies all use 199.
 */
object ErrorCodes {
    // Errors declared without an explicit code get the next one from 200 upwards, in declaration order
    var codeCounter = 200

    /**
     * Post-increment returns the current value and then advances it, so the first implicit error
     * gets 200.
     */
    private fun nextCode(): Int = this.codeCounter++

    fun withCustomMessage(error: ErrorInfo, text: String): ErrorInfo
            = if (text.length > 0) ErrorInfo(error.message, text, 199, false) else error

    /**
     * Lists (code, message, field name) for every property holding an ErrorInfo; the cast drops
     * other fields such as codeCounter. The order follows getDeclaredFields, which the JVM does
     * not promise.
     */
    fun collectErrorFields(): List<Triple<Int, Int, String>> {
        val list = ArrayList<Triple<Int, Int, String>>()
        for (field in javaClass.declaredFields) {
            val error = field.get(this) as? ErrorInfo
            if (error != null) {
                list.add(Triple(error.code, error.message, field.name))
            }
        }
        return list
    }

    /**
     * Gives the same result as withCustomMessage.
     */
    fun errorWithCustomMsg(error: ErrorInfo, custom_msg: String): ErrorInfo = withCustomMessage(error, custom_msg)

    /**
     * Several errors share a message value, so only code tells them apart.
     */
    class ErrorInfo {
        val message: Int
        val customMsg: String?
        val code: Int
        val silent: Boolean

        // The default nextCode() runs only when no code is passed, so explicit codes never move
        // the counter.
        constructor(message: Int, custom_msg: String? = null, code: Int = nextCode(), silent: Boolean = false) {
            this.message = message
            this.customMsg = custom_msg
            this.code = code
            this.silent = silent
        }
        // Compares all four fields. error215 and error216 share a message but differ in code, so
        // they are not equal.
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
        // Mixes the same four fields as equals. For example, message 1, no custom text, code 200
        // and not silent gives (31*31+200)*31 = 35991.
        override fun hashCode(): Int = ((31 * (31 * this.message + (customMsg?.hashCode() ?: 0)) + this.code) * 31 + (if (this.silent) 1 else 0))
        // Shows only the code and leaves out the message and custom text.
        override fun toString(): String = "ERROR code=" + this.code
    }

    /**
     * Each of these takes the next counter value in this order, 200 through 328. Inserting or
     * moving one renumbers every later error. codeCounter must stay declared above them so it
     * already holds 200 here.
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
    val error328: ErrorInfo = ErrorInfo(2131821220)
    /**
     * Passing an explicit code keeps these off the counter, so adding or moving them leaves the
     * 200-and-up codes unchanged.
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
     * Among the errors here, only 113, 114 and 115 are silent.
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
}
