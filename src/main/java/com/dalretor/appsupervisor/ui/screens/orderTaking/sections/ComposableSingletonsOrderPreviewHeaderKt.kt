package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dalretor.appsupervisor.R

/**
 * Built once at file level, so every use shares this single back-arrow icon lambda. The cast is
 * unchecked, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
internal val lambda1: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1702987958, false, @Composable {
        Icon(
            painter = painterResource(R.drawable.arrow_left),
            contentDescription = "Back to Home",
            tint = Color.Black,
        )
    }) as Function2<Composer, Int, Unit>
