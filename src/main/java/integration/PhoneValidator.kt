package integration

/**
 * Mainland China mobile numbers: 11 digits, starting 13 to 19.
 */
object PhoneValidator {

    /**
     * The whole string must match, e.g. "13812345678" passes, but "+8613812345678" and
     * "12812345678" do not.
     */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    fun isValidPhone(phone: String): Boolean {
        return MOBILE.matches(phone)
    }
}
