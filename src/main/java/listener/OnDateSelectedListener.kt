package listener

/**
 * Told the date picked in the calendar strip, as "yyyy-MM-dd".
 */
interface OnDateSelectedListener {
    /**
     * The text has no time of day, so parse it with the "yyyy-MM-dd" pattern.
     */
    fun onDateSelected(date: String)
}
