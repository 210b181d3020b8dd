package com.dalretor.appsupervisor.utils

import java.math.BigDecimal
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {

    fun formatToPeruvianSoles(number: BigDecimal): String {
        // Uses es-PE separators, with at most three fraction digits by default.
        val nf = NumberFormat.getNumberInstance(Locale("es", "PE"))
        return "S/." + nf.format(number)
    }

    fun formatToPeruvianSolesWithoutSymbol(number: BigDecimal): String =
        NumberFormat.getNumberInstance(Locale("es", "PE")).format(number)

    /** "JUAN PEREZ" and "juan perez" both become "Juan Perez". */
    fun capitalizeWords(text: String): String =
        text.lowercase().split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }

    fun formatTime(dateTimeString: String): String {
        if (dateTimeString.isBlank() || dateTimeString == "--:--") return "--"

        // Parsing starts at the beginning, so trailing text such as fractional seconds is ignored.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // 12-hour output, e.g. 14:30 becomes 02:30 PM.
        val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

        return try {
            val date = inputFormat.parse(dateTimeString)
            date?.let { outputFormat.format(it) } ?: ""
        } catch (e: ParseException) {
            "--"
        }
    }

    /** A location's timestamp, sent in the same local date-time form, shown as its time of day. */
    fun formatTimestamp(timestamp: String): String = formatTime(timestamp)

    /** Today as yyyy-MM-dd, the date form the tracking service takes. */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}
