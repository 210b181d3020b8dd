package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Accepts any text and discards it, so input here changes no state.
 */
internal object GeneralDataFormLambda4_1 : Function1<String, Unit> {
  override operator fun invoke(it: String) {
  }
}
