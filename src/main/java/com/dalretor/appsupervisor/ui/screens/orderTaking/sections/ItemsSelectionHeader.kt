/*
 * Draws the header of the item-selection step of order taking. It has a title bar with a back
 * button, a progress indicator fixed at step 1, and a product search field. The caller owns
 * searchText and showAddedOnly, and this header writes both. It passes user actions to the view
 * model, which loads suggestions, search results or the added-products list. Every product request
 * is built from the cart header through OrderTackingUtils.requestForQuery, so a null header stops
 * all requests but still lets local state change.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.OrderProgressIndicator
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.components.SearchField
import com.dalretor.appsupervisor.utils.OrderTackingUtils

/**
 * carritoheader is nullable and is only read inside the search callbacks, so the header still
 * renders when no cart exists.
 */
@Composable
fun ItemsSelectionHeader(
    navController: NavController,
    orderTackingViewModel: OrderTackingViewModel,
    searchText: MutableState<String>,
    showAddedOnly: MutableState<Boolean>,
    carritoheader: CARRITOHEADER?
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Going back navigates to "generalData" and clears the added products in the same
            // click, so the selection made on this step is dropped on leaving it.
            IconButton(
                onClick = {
                    navController.navigate("generalData")
                    orderTackingViewModel.clearAddedProducts()
                },
                modifier = Modifier.size(20.dp),
                content = {
                    Icon(
                        painter = painterResource(R.drawable.icon_sheet_lefth),
                        modifier = Modifier.size(24.dp),
                        contentDescription = null,
                        tint = Color.Black
                    )
                }
            )
            // The weight of 1f gives the title all width left between the two 24dp icons, which
            // keeps it centred.
            Text(
                text = "Toma Pedidos",
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f)
            )
            // This transparent icon is invisible but takes the same space as the back button, so
            // the centred title is balanced on both sides.
            Icon(
                painter = painterResource(R.drawable.pils),
                modifier = Modifier.size(24.dp),
                contentDescription = null,
                tint = Color.Transparent
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The step is hard-coded to 1 because this header belongs only to the item-selection step.
        OrderProgressIndicator(currentStep = 1)
        Spacer(modifier = Modifier.height(30.dp))
        // onSearch does nothing because searching runs while typing. The icon click sets
        // showAddedOnly to true and lists the added products. Any later focus or typing resets
        // showAddedOnly to false.
        SearchField(
            placeholderText = "Ingrese el artículo",
            onSearch = { },
            onFocusChanged = { isChanged ->
                if (isChanged && carritoheader != null) {
                    showAddedOnly.value = false
                    // Suggestions are fetched only when the field gains focus and a cart
                    // header exists. With a null header, the search field updates state but never
                    // reaches the view model.
                    orderTackingViewModel.fetchSuggestedProducts(OrderTackingUtils.requestForQuery(carritoheader))
                }
            },
            onQueryChanged = { query ->
                searchText.value = query
                showAddedOnly.value = false
                if (query.isNotEmpty() && carritoheader != null) {
                    // No search is sent for an empty query. Clearing the field still updates
                    // searchText and showAddedOnly.
                    orderTackingViewModel.searchProducts(OrderTackingUtils.requestForQuery(carritoheader), search = query)
                }
            },
            onIconClick = {
                showAddedOnly.value = true
                orderTackingViewModel.showAddedProducts()
            }
        )
    }
}
