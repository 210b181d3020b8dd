package com.dalretor.appsupervisor.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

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
