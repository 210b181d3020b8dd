package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.R

/**
 * Single shared instances, so every card reuses the same icon lambdas across recompositions.
 */
internal object ProductCardComposables {
    /**
     * Each key must stay distinct; tracked is false because these blocks capture nothing that
     * changes.
     */
    val lambda_1 = composableLambdaInstance(
        key = -2039103301,
        tracked = false,
        block = @Composable {
            // Unspecified tint keeps the drawable's own colors; this icon keeps default sizing,
            // unlike the 20.dp steppers.
            Icon(
                painter = painterResource(R.drawable.trash),
                contentDescription = "Remove from cart",
                tint = Color.Unspecified
            )
        })

    val lambda_2 = composableLambdaInstance(
        key = 645957059,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.minus),
                contentDescription = "Decrease",
                modifier = Modifier.size(20.dp),
                tint = Color.Unspecified
            )
        })

    val lambda_3 = composableLambdaInstance(
        key = 1102218156,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.plus),
                contentDescription = "Increase",
                modifier = Modifier.size(20.dp),
                tint = Color.Unspecified
            )
        })
}
