/*
 * Renders the product-picking area of an order screen as one composable that shows a spinner, an
 * error message, an empty-state image or a lazy list of product cards. The caller owns the search
 * text, the added-only toggle, the scroll state and the two product load states. The view model
 * supplies per-product quantities, the more-data flag and the loading-more flag, and receives
 * every quantity change. A scroll watcher asks the view model for another page, built from the
 * cart header, when the list nears its end.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.ProductCard
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.utils.OrderTackingUtils

import java.math.BigDecimal

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Picks one of four views from the two load states and the filters, in a fixed order. In list mode
 * it also starts a paging trigger tied to listState. Quantity edits and removals go straight to
 * updateProductWithQuantity, and the cards read their quantities back from productQuantities,
 * keyed by codigoProducto.
 */
@Composable
fun ItemsSelectionContent(
    searchText: MutableState<String>,
    listState: LazyListState,
    showAddedOnly: MutableState<Boolean>,
    addedProducts: List<Producto>,
    suggestedProductsState: UiState<List<Producto>>,
    productsState: UiState<List<Producto>>,
    orderTackingViewModel: OrderTackingViewModel,
    subtotal: BigDecimal,
    modifier: Modifier = Modifier,
    carritoheader : CARRITOHEADER?
) {
    // This is collected as Compose state, so a new emission recomposes the screen. The paging
    // snapshotFlow below reads it through the delegate, so that flow re-checks when it changes.
    val hasMoreData by orderTackingViewModel.hasMoreData.collectAsState()

    // The remembered derived state re-evaluates when snapshot state read inside it changes. Both
    // the footer spinner and the paging condition read this one value.
    val isLoadingMore by remember {
        derivedStateOf {
            orderTackingViewModel.isLoadingMore
        }
    }

    Box(
        modifier = modifier
            .padding(top = 10.dp, bottom = 10.dp)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // Loading wins over errors. For example, suggestions loading while products failed
            // still shows only the spinner.
            suggestedProductsState is UiState.Loading || productsState is UiState.Loading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            // The suggestions error is checked before the products error, so when both failed only
            // the suggestions message appears.
            suggestedProductsState is UiState.Error -> {
                Text(
                    text = suggestedProductsState.message,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            }

            productsState is UiState.Error -> {
                Text(
                    text = productsState.message,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            }

            else -> {
                // Any state that is not Success falls back to an empty list here, so the checks
                // below never see null.
                val suggestedProducts =
                    (suggestedProductsState as? UiState.Success)?.data ?: emptyList()
                val allProducts = (productsState as? UiState.Success)?.data ?: emptyList()

                // In added-only mode only addedProducts counts. Otherwise both lists must be
                // empty. For example, added-only off with no suggestions but 5 products gives
                // false, and the list is shown.
                val shouldShowEmptyState =
                    (showAddedOnly.value && addedProducts.isEmpty()) ||
                            (!showAddedOnly.value && suggestedProducts.isEmpty() && allProducts.isEmpty())

                if (shouldShowEmptyState) {

                    Column(
                        modifier = Modifier
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    )
                    {
                        // Coil's request builder needs an Android Context, taken from the
                        // composition.
                        val context = LocalContext.current
                        // ImageDecoderDecoder decodes the drawable through Android's ImageDecoder,
                        // which handles animated images. crossfade fades the image in once it
                        // loads.
                        val imageRequest = ImageRequest.Builder(context)
                            .data(R.drawable.grocery_empty)
                            .decoderFactory(ImageDecoderDecoder.Factory())
                            .crossfade(true)
                            .build()
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = "No products available",
                            modifier = Modifier
                                .size(250.dp)
                                .padding(16.dp),
                            alignment = Alignment.Center,
                            contentScale = ContentScale.Fit

                        )
                    }
                } else {
                    // The caller's listState is passed in so the scroll position survives
                    // recomposition. The paging effect also reads its layout info.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth(),
                        state = listState
                    ) {
                        // Only the first matching branch adds rows. With no search text, no
                        // suggestions and a non-empty allProducts, no branch matches and the list
                        // has no rows.
                        when {
                            showAddedOnly.value && addedProducts.isNotEmpty() -> {
                                // Products missing from productQuantities show quantity 0.
                                items(addedProducts) { product ->
                                    val quantity =
                                        orderTackingViewModel.productQuantities[product.codigoProducto]
                                            ?: 0
                                    // Removing an item is a quantity update to 0 through the same
                                    // view-model call used for edits.
                                    ProductCard(
                                        product = product,
                                        quantity = quantity,
                                        onQuantityChange = { newQuantity ->
                                            orderTackingViewModel.updateProductWithQuantity(
                                                product,
                                                newQuantity
                                            )
                                        },
                                        showRemoveButton = true,
                                        onRemoveClick = {
                                            orderTackingViewModel.updateProductWithQuantity(
                                                product,
                                                0
                                            )
                                        }
                                    )
                                    // The spacer sits inside the same item as its card, so each
                                    // product counts as one list item.
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }

                            // Suggestions show only while the search box is empty. The added-only
                            // branch above takes priority when it has items.
                            searchText.value.isEmpty() && suggestedProducts.isNotEmpty() -> {
                                // The header is its own item, so it adds 1 to totalItemsCount in
                                // the paging check.
                                item {
                                    Text(
                                        text = "Sugeridos",
                                        style = MaterialTheme.typography.headlineMedium,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(
                                            vertical = 8.dp,
                                            horizontal = 4.dp
                                        )
                                    )
                                }
                                // Suggested cards offer no remove button, and their remove
                                // callback does nothing. Quantity changes still go to the view
                                // model.
                                items(suggestedProducts) { product ->
                                    val quantity =
                                        orderTackingViewModel.productQuantities[product.codigoProducto]
                                            ?: 0
                                    ProductCard(
                                        product = product,
                                        quantity = quantity,
                                        onQuantityChange = { newQuantity ->
                                            orderTackingViewModel.updateProductWithQuantity(
                                                product,
                                                newQuantity
                                            )
                                        },
                                        showRemoveButton = false,
                                        onRemoveClick = { }
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }

                            // Any non-empty search text shows allProducts, even when suggestions
                            // exist.
                            searchText.value.isNotEmpty() -> {
                                items(allProducts) { product ->
                                    val quantity =
                                        orderTackingViewModel.productQuantities[product.codigoProducto]
                                            ?: 0
                                    ProductCard(
                                        product = product,
                                        quantity = quantity,
                                        onQuantityChange = { newQuantity ->
                                            orderTackingViewModel.updateProductWithQuantity(
                                                product,
                                                newQuantity
                                            )
                                        },
                                        showRemoveButton = false,
                                        onRemoveClick = { }
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                }

                                // The footer spinner is one more list item while a page is
                                // loading, so it also counts toward totalItemsCount.
                                if (isLoadingMore) {
                                    item {
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(16.dp),
                                            horizontalArrangement = Arrangement.Center
                                        ) {
                                            CircularProgressIndicator(
                                                modifier = Modifier.size(24.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Request the next page once the list is scrolled near its end.
                    LaunchedEffect(listState) {
                        // The lambda re-runs whenever the layout info, hasMoreData or
                        // isLoadingMore changes. It yields true only when the last visible item is
                        // within the final three positions and another page may be requested.
                        snapshotFlow {
                            val layoutInfo = listState.layoutInfo
                            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()

                            // Example: with 20 items, the last index is 19, so the threshold is
                            // 17. Seeing index 17 or later gives true, while index 16 gives false.
                            lastVisibleItem != null &&
                                    lastVisibleItem.index >= layoutInfo.totalItemsCount - 3 &&
                                    hasMoreData &&
                                    !isLoadingMore
                        }
                            .distinctUntilChanged()
                            .filter { it }
                            .collect {
                                // distinctUntilChanged with filter means one request per
                                // false-to-true change, not one per scroll frame. The effect is
                                // keyed only on listState, so carritoheader and the view model are
                                // the values from the composition that started it. With a null
                                // header no page is requested. The trigger is not tied to the
                                // search branch; it fires in whichever list mode is showing.
                                carritoheader?.let {
                                    // OrderTackingUtils.requestForQuery builds the page request
                                    // from the cart header, and the view model fetches with that
                                    // query.
                                    val query = OrderTackingUtils.requestForQuery(it)
                                    orderTackingViewModel.fetchMoreProducts(query)
                                }
                            }
                    }
                }
            }
        }
    }
}
