/*
 * Shows a dialog where the user picks one of two modalities for the given type and sends the
 * choice back through a callback. The dialog keeps two pieces of local state: whether the dropdown
 * is open and which option is currently chosen. The dropdown's items write the chosen option, and
 * the Save button reads it and passes it to onConfirm. The caller owns isLoading, which swaps the
 * Save label for a spinner and blocks further confirms, and the caller also decides when the
 * dialog is shown or closed.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.ui.components.CustomButton

/**
 * Componente modal para selección de modalidad.
 *
 * Este componente muestra un modal emergente que permite al usuario seleccionar
 * una modalidad (Presencial o Remoto) para el tipo indicado.
 *
 * @param modalityType Tipo para el que se selecciona la modalidad ("Matinal", "Voluntaria", etc.)
 * @param onConfirm Función llamada al confirmar la selección
 * @param onDismiss Función llamada al cerrar el modal
 * @param isLoading Indica si se está guardando la selección
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ModalitySelectionModal(
    modalityType: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    isLoading: Boolean
) {
    // Estados locales para el modal
    var expanded by remember { mutableStateOf(false) }
    // Starts as "Presencial", so confirming without opening the menu sends that value. Because the
    // state is held with remember, it lasts across recompositions but goes back to "Presencial"
    // whenever the dialog leaves the composition and is shown again.
    var selectedModality by remember { mutableStateOf("Presencial") }
    // Opciones de modalidad disponibles
    val modalities = listOf("Presencial", "Remoto")

    // Both buttons sit in the confirmButton slot as one row. Tapping outside the dialog or
    // pressing back calls onDismiss, the same as Cancel.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Botón Cancelar
                CustomButton(
                    text = "Cancelar",
                    onClick = { onDismiss() },
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    backgroundColor = Color(0xFF3E6DAC),
                    textSize = 14.sp,
                    minHeight = 40.dp
                )
                // Botón Guardar con indicador de carga
                CustomButton(
                    text = if (isLoading) "" else "Guardar",
                    onClick = { if (!isLoading) onConfirm(selectedModality) },
                    modifier = Modifier.weight(1f),
                    backgroundColor = Color(0xFF1A2440),
                    textSize = 14.sp,
                    minHeight = 40.dp,
                    content = {
                        if (isLoading) {
                            // The spinner is 16dp with a 2dp stroke, so it fits inside the
                            // button's 40dp minimum height.
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            // The label is drawn here in white through the content slot, while the
                            // text argument above is set to empty during loading.
                            Text(
                                "Guardar",
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                )
            }
        },
        title = {
            // Título del modal
            Text("$modalityType - Selección de Modalidad")
        },
        text = {
            // Contenido del modal
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Selector de modalidad
                Text("Selecciona la modalidad:")

                // Adds a small gap between the prompt text and the dropdown field below it.
                Spacer(modifier = Modifier.height(8.dp))

                // Each expand request flips expanded, so tapping the field opens a closed menu and
                // closes an open one.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = !expanded }
                ) {
                    // The field is read-only and its onValueChange ignores input, so
                    // selectedModality changes only through the menu items below.
                    OutlinedTextField(
                        value = selectedModality,
                        onValueChange = { },
                        modifier = Modifier
                            .fillMaxWidth(),
                        readOnly = true,
                        label = { },
                        trailingIcon = {
                            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                        }
                    )

                    // Dismissing the menu, for example by tapping outside it, only closes it and
                    // leaves selectedModality as it was.
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        // Each option saves itself as the selection and closes the menu. Nothing
                        // is sent to the caller until Save is pressed, so picking "Remoto" and
                        // then tapping Cancel sends nothing.
                        modalities.forEach { selectionOption ->
                            DropdownMenuItem(
                                text = { Text(selectionOption) },
                                onClick = {
                                    selectedModality = selectionOption
                                    expanded = false
                                }
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Preview de [ModalitySelectionModal] para Android Studio.
 *
 * Muestra el comportamiento visual cuando todo va bien.
 */
@Preview(showBackground = false, device = "spec:width=393dp,height=852dp")
@Composable
fun ModalitySelectionModalPreview() {

    // With isLoading set to false, the preview shows the "Guardar" label and the default
    // "Presencial" choice. The callbacks do nothing, so tapping the buttons in the preview has no
    // effect.
    ModalitySelectionModal(
        modalityType = "Matinal", // o 'Voluntaria', etc.
        onConfirm = { /* no-op */ },
        onDismiss = { /* no-op */ },
        isLoading = false
    )
}
