/*
 * Renders one tappable card for a ClienteCaracteristicasResponse and lets the caller pick that
 * customer only when both the customer and its local are active. The two fields estado and
 * estadoLocal drive three matching decisions: the click outcome, the status icon and its
 * accessibility description. The estado check is tested first, so an inactive customer always wins
 * over an inactive local. The card has a header row with code, name and status icon, then an
 * address row, then a shaded strip of four indicator icons chosen from boolean flags. Nothing is
 * stored; every value is read from the passed object on each composition.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteCaracteristicasResponse

@Composable
fun CustomerCard(
    cliente: ClienteCaracteristicasResponse,
    onClick: (ClienteCaracteristicasResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is read here during composition because the clickable lambda is not composable
    // and cannot read LocalContext itself; the toasts below need it.
    val context = LocalContext.current
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                // The match is an exact string comparison, so only the value "A" counts as active;
                // any other value, including a lowercase one, goes to the else branches and
                // onClick is never called.
                if(cliente.estado == "A" && cliente.estadoLocal == "A") {
                    onClick(cliente)
                }
                else if(cliente.estado != "A"){
                    Toast.makeText(context, "Cliente inactivo en el Sistema, no se puede seleccionar.", Toast.LENGTH_SHORT).show()
                }
                else{
                    Toast.makeText(context, "Local inactivo en el Sistema, no se puede seleccionar.", Toast.LENGTH_SHORT).show()
                }
            }
            .border(
                width = 1.dp,
                color = Color(0xFFDADADA),
                shape = RoundedCornerShape(10.dp)
            ),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The weight makes the text take all width the status icon leaves, so the icon
                // stays at the row's end and long names wrap to at most two lines instead of
                // pushing it out.
                Text(
                    modifier = Modifier
                        .weight(1f),
                    text = "${cliente.codigoCliente} - ${cliente.nombreCliente}",
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    softWrap = true,
                    maxLines = 2,
                )
                // Mirrors the click branches: both inactive cases share one drawable and differ
                // only in the contentDescription, so screen readers still tell customer from
                // local.
                Icon(
                    painter = painterResource(
                        if(cliente.estado == "A" && cliente.estadoLocal == "A") R.drawable.active
                        else if(cliente.estado != "A") R.drawable.inactive
                        else R.drawable.inactive),
                    contentDescription = if(cliente.estado == "A" && cliente.estadoLocal == "A") "Cliente y local activos"
                                            else if(cliente.estado != "A") "Cliente inactivo"
                                            else "Local inactivo",
                    modifier = Modifier.size(16.dp),
                    tint = Color.Unspecified
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                Icon(
                    painter = painterResource(R.drawable.new_store),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Color.Unspecified
                )
                Spacer(modifier = Modifier.width(12.dp))
                // No maxLines is set, so a long billing address wraps onto as many lines as it
                // needs and makes the card taller.
                Text(
                    text = cliente.direccionFacturacion,
                    color = Color(0xFF828282),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF4F4F4))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // spacedBy with Alignment.End packs the four icons against the end edge with 30.dp
                // between each pair, instead of spreading them across the full width.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(30.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // Each of the first three indicators picks between a normal drawable and a
                    // _gray one from a single boolean flag.
                    Icon(
                        painter = painterResource(
                            if(cliente.tieneCorreo) R.drawable.mail
                            else R.drawable.mail_gray
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.Unspecified
                    )

                    Icon(
                        painter = painterResource(
                            if(cliente.tieneTelefono) R.drawable.phone
                            else R.drawable.phone_gray
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.Unspecified
                    )

                    Icon(
                        painter = painterResource(
                            if(cliente.tieneCoordenadas) R.drawable.location
                            else R.drawable.location_gray
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.Unspecified
                    )

                    // tienePedidoHoy is checked first, so when both it and tieneNoPedidoHoy are
                    // true the happy icon is shown; when neither is true the empty face appears.
                    Icon(
                        painter = painterResource(
                            if(cliente.tienePedidoHoy) R.drawable.happy_icon
                            else if(cliente.tieneNoPedidoHoy) R.drawable.sad_face
                            else R.drawable.empty_face
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}


@Preview("UI Customer Card")
@Composable
fun customerCardPreview(){
    // The sample has estado "A" and estadoLocal "I", so the preview shows the inactive icon
    // described as "Local inactivo", and a tap would show the local toast rather than call the
    // empty onClick.
    CustomerCard(
        cliente = ClienteCaracteristicasResponse(
            codigoCliente = "DNI00000000",
            estado = "A",
            estadoLocal = "I",
            nombreCliente = "QUISPE ROJAS ANA MARIA",
            direccionFacturacion = "AV. EJEMPLO NRO. 100 - CIUDAD EJEMPLO",
            tienePedidoHoy = false,
            tieneNoPedidoHoy = false,
            tieneCorreo = true,
            tieneTelefono = true,
            tieneCoordenadas = true
        ),
        onClick = {},
    )
}
