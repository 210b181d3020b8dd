package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Accepts any text and discards it; nothing is stored or forwarded.
 */
internal object GeneralDataFormLambda4_4_5_1_1 : Function1<String, Unit> {
  override operator fun invoke(it: String) {
  }
}
