/*
 * Wraps a non-empty list in Success, and turns an empty list into Error with a fixed message.
 */
@file:JvmName("UiStateKt")

package com.dalretor.appsupervisor.common

fun <T> List<T>.toUiState(): UiState<List<T>> = if (isNotEmpty()) UiState.Success(this) else UiState.Error("Lista vacía")
