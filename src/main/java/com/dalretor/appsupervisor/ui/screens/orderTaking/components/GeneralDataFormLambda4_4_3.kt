package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Displays the second element of the pair: ("x", "y") yields "y".
 */
internal object GeneralDataFormLambda4_4_3 : Function1<Pair<String, String>, String> {
  override operator fun invoke(address: Pair<String, String>): String = address.second
}
