package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Ignores the incoming string; calling it has no effect on the form.
 */
internal object GeneralDataFormLambda4_4_1 : Function1<String, Unit> {
  override operator fun invoke(it: String) {
  }
}
