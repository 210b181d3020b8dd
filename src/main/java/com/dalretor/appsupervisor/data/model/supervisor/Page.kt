package com.dalretor.appsupervisor.data.model.supervisor

/**
 * One page of a paged tray: its rows, out of totalElements rows in totalPages pages.
 */
data class Page<T>(
    val content: List<T>,
    val totalElements: Long,
    val totalPages: Int
)
