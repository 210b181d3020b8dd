package com.dalretor.appsupervisor.ui.screens.orderTaking.components

/**
 * Returns the first element and ignores the second: ("a", "b") yields "a".
 */
internal object GeneralDataFormLambda4_4_8 : Function1<Pair<String, String>, String> {
  override operator fun invoke(doc: Pair<String, String>): String = doc.first
}
