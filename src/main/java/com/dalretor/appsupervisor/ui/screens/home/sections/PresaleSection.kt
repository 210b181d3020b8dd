/*
 * Renders the "Preventa de Hoy" block on the home screen from a UiState of order statistics. A
 * bold title always comes first. Below it, a Loading state draws nothing. A Success state draws a
 * horizontally scrolling row of three PresaleCard items, each showing an order count and an amount
 * formatted by AppUtils.formatToPeruvianSoles. An Error state draws its message in the theme's
 * error color. The preview feeds a fixed Success state so the card row can be inspected.
 */
package com.dalretor.appsupervisor.ui.screens.home.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.response.PedidosEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.home.components.PresaleCard
import com.dalretor.appsupervisor.utils.AppUtils


/**
 * Composable para la sección de "Preventa de Hoy".
 *
 * @param orderStatsState El estado de las estadísticas de los pedidos.
 */
@Composable
fun PresaleSection(orderStatsState: UiState<PedidosEstadisticasResponse>) {
    Column(Modifier.fillMaxWidth()) {
        Text("Preventa de Hoy", style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier
                .padding(bottom = 16.dp)
                .align(Alignment.Start))

        // The Box holds whichever branch matches the current state, so switching from Loading to
        // Success or Error only replaces the content under the title.
        Box(Modifier.fillMaxWidth()) {
            when (orderStatsState) {
                is UiState.Loading -> {

                }

                is UiState.Success -> {
                    Spacer(Modifier.padding(8.dp))
                    // Cards are spaced 12.dp apart and the row scrolls horizontally when they do
                    // not fit.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // fillParentMaxWidth(0.5f) sizes each card to half the row's visible
                        // width, so about two cards show at once and the third scrolls in; on a
                        // 360.dp wide row each card is 180.dp.
                        item {
                            // The value text is the count, " / ", then the formatted amount; a
                            // count of 20 with 200 gives "20 / " followed by
                            // formatToPeruvianSoles(200).
                            PresaleCard(
                                "Aprobados",
                                R.drawable.check_green,
                                Color.Unspecified,
                                orderStatsState.data.cantidadPedidosAprobados.toString() + " / " + AppUtils.formatToPeruvianSoles(orderStatsState.data.montoTotalPedidosAprobados),
                                Modifier.fillParentMaxWidth(0.5f)
                            )
                        }
                        item {
                            PresaleCard(
                                "Ingresados",
                                R.drawable.exclamation,
                                Color.Unspecified,
                                orderStatsState.data.cantidadPedidosIngresados.toString() + " / " + AppUtils.formatToPeruvianSoles(orderStatsState.data.montoTotalPedidosIngresados),
                                Modifier.fillParentMaxWidth(0.5f)
                            )
                        }
                        // The card labelled "Anulados" reads the cantidadPedidosRechazados and
                        // montoTotalPedidosRechazados fields.
                        item {
                            PresaleCard(
                                "Anulados",
                                R.drawable.danger,
                                Color.Unspecified,
                                orderStatsState.data.cantidadPedidosRechazados.toString() + " / " + AppUtils.formatToPeruvianSoles(orderStatsState.data.montoTotalPedidosRechazados),
                                Modifier.fillParentMaxWidth(0.5f)
                            )
                        }
                    }
                }

                is UiState.Error -> {
                    // The error message is shown exactly as received, with 16.dp padding.
                    val error = orderStatsState.message
                    Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PresaleSectionPreview() {
    // The response is built from six positional values, alternating whole numbers and BigDecimal
    // amounts, so the preview exercises the Success branch.
    PresaleSection(
        orderStatsState = UiState.Success(
            data = PedidosEstadisticasResponse(
                20,
                200.0.toBigDecimal(),
                10,
                100.0.toBigDecimal(),
                5,
                50.0.toBigDecimal()
            )
        )
    )
}
