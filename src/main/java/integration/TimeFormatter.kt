package integration

/**
 * Text for the order and sampling screens' times.
 */
object TimeFormatter {

    /**
     * A countdown as "HH:mm:ss", e.g. 7199 gives "01:59:59".
     */
    fun formatSeconds(seconds: Long): String {
        // Hours don't wrap at 24: 90000 gives "25:00:00".
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, secs)
    }

    /**
     * The end of a task's time slot, shown after its full start time: the stored end
     * "yyyy-MM-dd HH:mm:ss" keeps only its time of day, e.g. "2024-05-01 10:00:00" gives
     * "10:00:00". A value without a date part is returned as it is.
     */
    fun format(endTime: String): String {
        // Everything after the first space. With no space, the whole string comes back.
        return endTime.substringAfter(" ")
    }
}
