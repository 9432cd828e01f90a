package app.integration

object PhoneUtils {

    /**
     * Hides the middle four digits of an 11-digit number: "13800000000" gives "138****0000".
     * Numbers of any other length are returned as they are.
     */
    fun mask(phone: String): String {
        if (phone.length != 11) return phone
        // The range 3 until 7 replaces four characters, at indices 3 to 6.
        return phone.replaceRange(3, 7, "****")
    }
}
