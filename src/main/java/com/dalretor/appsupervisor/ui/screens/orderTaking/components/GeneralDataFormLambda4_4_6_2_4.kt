package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Displays the second element of the pair: ("x", "y") yields "y".
 */
internal object GeneralDataFormLambda4_4_6_2_4 : Function1<Pair<String, String>, String> {
  override operator fun invoke(condition: Pair<String, String>): String = condition.second
}
