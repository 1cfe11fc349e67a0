package util

import java.util.Locale

object TimeFormatter {
    /**
     * [millis] as seconds with three decimals, e.g. 800 gives "0.800".
     */
    fun format(millis: Long): String = String.format(Locale.US, "%.3f", millis / 1000.0)
}
