/*
 * Display values for one plan: price in micros, currency symbol, trial days.
 */
package com.app.eye.groups.premium

data class Purchase(
    val price: Double,
    val currency: String,
    val graceDays: Int
)
