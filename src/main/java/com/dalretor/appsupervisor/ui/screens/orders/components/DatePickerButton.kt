/*
 * An outlined button that shows a date string kept in local state and opens the platform
 * DatePickerDialog. onDateSelected fires only when the user picks a date, never for the initial
 * value of today, so the caller has to start from today on its own.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

import android.app.DatePickerDialog
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows the chosen date (today at first) and opens the system date picker; a picked date is shown
 * and reported as "dd-MM-yyyy", the form the orders tray sends.
 */
@Composable
fun DatePickerButton(
    onDateSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember keeps one formatter for the life of this composable. The pattern is all numeric, so
    // the default locale does not change the field order.
    val dateFormat = remember { SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()) }
    // The date text is local to this composable, not taken from the caller, and goes back to today
    // only if the button leaves composition.
    var dateText by remember { mutableStateOf(dateFormat.format(Calendar.getInstance().time)) }

    // On each tap the shown text is parsed back into a Calendar. If parsing returns null, the
    // Calendar keeps the current time, so the dialog opens on the date last picked or on today.
    // Calendar months and the dialog's month argument both count from 0, so the values pass
    // through unchanged.
    OutlinedButton(
        onClick = {
            val shown = Calendar.getInstance().apply { time = dateFormat.parse(dateText) ?: time }
            DatePickerDialog(
                context,
                { _, year, month, day ->
                    val picked = Calendar.getInstance().apply { set(year, month, day) }
                    // set(year, month, day) keeps the current time of day, which the pattern drops
                    // when formatting.
                    dateText = dateFormat.format(picked.time)
                    // The caller receives the same string the button now shows.
                    onDateSelected(dateText)
                },
                shown.get(Calendar.YEAR),
                shown.get(Calendar.MONTH),
                shown.get(Calendar.DAY_OF_MONTH)
            ).show()
        },
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(1.dp, Color(0xFFE0E0E0))
    ) {
        // The icon is decorative (null contentDescription); the date text carries the meaning.
        Icon(
            imageVector = Icons.Default.DateRange,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.Gray
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = dateText, color = Color.Black)
    }
}
