package app.integration

/**
 * Resident identity card numbers (GB 11643): 18 characters, a region code not starting with 0, a
 * birth date yyyyMMdd from 1800 on, a 3-digit sequence and a check character (a digit or X)
 * computed from the first 17 digits.
 */
object IdCardValidator {

    private val FORMAT = Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$")

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    private const val CHECK_CODES = "10X98765432"

    fun isValid(idCard: String): Boolean {
        if (!FORMAT.matches(idCard)) return false
        var sum = 0
        for (i in WEIGHTS.indices) {
            // The format check has already made the first 17 characters digits, so subtracting '0'
            // gives 0 to 9.
            sum += (idCard[i] - '0') * WEIGHTS[i]
        }
        // The remainder 0..10 indexes CHECK_CODES, so a remainder of 2 expects 'X'. A lowercase x
        // also passes.
        return CHECK_CODES[sum % 11] == idCard[17].uppercaseChar()
    }
}
