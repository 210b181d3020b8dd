/*
 * Builds the body of the RUC search form as an extension on ColumnScope, so it must be called
 * inside a Column. The first row pairs an editable RUC field with a square image button. Below it,
 * two disabled fields show razonSocial and nombreComercial, and a trailing search button sits at
 * the end. All three values live in local remembered state, so no caller can read or set them.
 */
package com.dalretor.appsupervisor.ui.screens.auth.templates

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.R

// Contenido de la columna de RegisterSearchScreen
@Composable
internal fun ColumnScope.RegisterSearchColumnContent() {
    // remember keeps each value across recompositions. Only ruc is wired to a setter; razonSocial
    // and nombreComercial are never reassigned in this function.
    var ruc by remember { mutableStateOf("") }
    var razonSocial by remember { mutableStateOf("") }
    var nombreComercial by remember { mutableStateOf("") }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) works because this lambda runs in RowScope. It gives the field all the row
        // width left after the 8 dp spacer and the 56 dp button box. Focused and unfocused
        // container colours are the same and both borders are transparent, so focus shows only as
        // the label turning from gray to black.
        OutlinedTextField(
            value = ruc,
            onValueChange = { ruc = it },
            modifier = Modifier.weight(1f),
            label = { Text(text = "RUC") },
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0x8CD7D7D7),
                unfocusedContainerColor = Color(0x8CD7D7D7),
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                focusedLabelColor = Color.Black,
                unfocusedLabelColor = Color.Gray
            )
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Ícono con marco rectangular alineado al centro
        Box(
            modifier = Modifier
                .height(58.dp)
                .width(56.dp)
                .padding(top = 4.5.dp), //padding de RUC
            contentAlignment = Alignment.Center
        ) {
            // The box is 58 dp high with 4.5 dp of top padding, leaving 53.5 dp in which the
            // button is centred. That puts its centre at 31.25 dp instead of 29 dp, which moves it
            // down by 2.25 dp. The background modifier goes to IconButton, so the rounded dark
            // fill is drawn behind the loupe image.
            IconButton(
                onClick = { },
                modifier = Modifier.background(
                    color = Color(0xFF1A2440),
                    shape = RoundedCornerShape(10.dp)
                ),
                content = {
                    Image(
                        painter = painterResource(id = R.drawable.loupe),
                        contentDescription = "Buscar RUC",
                        modifier = Modifier.size(24.dp)
                    )
                }
            )
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    // With enabled = false the field cannot be focused or edited, and onValueChange does nothing.
    // The disabled colours repeat the grey fill of the RUC field.
    OutlinedTextField(
        value = razonSocial,
        onValueChange = { },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = "Razón Social") },
        shape = RoundedCornerShape(10.dp),
        enabled = false,
        colors = OutlinedTextFieldDefaults.colors(
            disabledTextColor = Color.Black,
            disabledContainerColor = Color(0x8CD7D7D7),
            disabledBorderColor = Color.Transparent
        )
    )
    Spacer(modifier = Modifier.height(16.dp))
    OutlinedTextField(
        value = nombreComercial,
        onValueChange = { },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = "Nombre Comercial") },
        shape = RoundedCornerShape(10.dp),
        enabled = false,
        colors = OutlinedTextFieldDefaults.colors(
            disabledTextColor = Color.Black,
            disabledContainerColor = Color(0x8CD7D7D7),
            disabledBorderColor = Color.Transparent
        )
    )
    Spacer(modifier = Modifier.height(16.dp))
    // align(Alignment.End) comes from the ColumnScope receiver and pins the button to the trailing
    // edge. Because background follows size, the rounded fill covers exactly the 48 dp square.
    IconButton(
        onClick = { },
        modifier = Modifier
            .size(48.dp)
            .align(Alignment.End)
            .background(
                color = Color(0xFF1A2440),
                shape = RoundedCornerShape(8.dp)
            ),
        content = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "Buscar",
                tint = Color.White
            )
        }
    )
}
