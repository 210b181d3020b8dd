package com.dalretor.appsupervisor.utils

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

fun formatToPeruvianSoles(number: BigDecimal): String {
    // Uses es-PE separators, with at most three fraction digits by default.
    val nf = NumberFormat.getNumberInstance(Locale("es", "PE"))
    return "S/." + nf.format(number)
}
