/*
 * Shows an indeterminate circular progress indicator as a lazy list item, centred horizontally,
 * for example as a loading row.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.templates

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.SellersScreenProgressItem() {
    // The row takes the full width and insets it by 16 dp, then wrapContentWidth lets the
    // indicator keep its own size, centred in that space.
    CircularProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .wrapContentWidth(Alignment.CenterHorizontally)
    )
}
