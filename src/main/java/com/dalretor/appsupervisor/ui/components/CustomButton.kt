/*
 * Draws a full-width Material 3 button with 10dp rounded corners, a dark default fill and a 54dp
 * minimum height, showing a medium-weight label unless custom content is given. Clicks go through
 * a wrapper that logs any Exception from the handler instead of letting it escape.
 */
package com.dalretor.appsupervisor.ui.components

import android.util.Log
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The default content reads text, textColor and textSize, so those three only take effect when no
 * content is passed. A caller-supplied modifier replaces the fillMaxWidth default.
 */
@Composable
fun CustomButton(
    text: String = "Iniciar Sesión",
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    backgroundColor: Color = Color(0xFF1A2440), // #1A2440
    textColor: Color = Color.White,
    textSize: TextUnit = 20.sp,
    minHeight: Dp = 54.dp,
    content: @Composable RowScope.() -> Unit = {
        Text(
            text = text,
            color = textColor,
            fontSize = textSize,
            fontWeight = FontWeight.Medium
        )
    }
) {
    Button(
        onClick = { 
            try {
                onClick() 
            } catch (e: Exception) {
                // Only the message is logged, so the stack trace is lost.
                Log.e("CustomButton", "Error: ${e.message}")
            }
        },
        modifier = modifier.defaultMinSize(minHeight = minHeight),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor
        ),
        content = content
    )
}
