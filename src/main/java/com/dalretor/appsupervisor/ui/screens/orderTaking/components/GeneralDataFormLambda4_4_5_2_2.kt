package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Returns the middle string of the triple: ("a", "b", "c") yields "b".
 */
internal object GeneralDataFormLambda4_4_5_2_2 : Function1<Triple<String, String, String>, String>
    {
  override operator fun invoke(it: Triple<String, String, String>): String = it.second
}
