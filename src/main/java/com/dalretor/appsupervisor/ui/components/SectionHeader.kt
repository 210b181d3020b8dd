/*
 * Draws a title as bold, centred 20 sp text spanning the full width, with 16 dp of padding above
 * and below. It also supplies a design-time preview.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * When no title is passed, the placeholder "Section Title" is shown.
 */
@Composable
fun SectionHeader(title: String = "Section Title") {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Preview(showBackground = true)
@Composable
fun SectionHeaderPreview() {
    // The preview renders on a visible background, so the padding and centring can be checked.
    SectionHeader(title = "Vendedores")
}
