/*
 * Holds three boolean flags as given; nothing here checks them against each other.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Sort(
    val empty: Boolean,
    val sorted: Boolean,
    val unsorted: Boolean
)
