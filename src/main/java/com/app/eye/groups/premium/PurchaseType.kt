/*
 * The two plans the premium screen lets the user select.
 */
package com.app.eye.groups.premium

enum class PurchaseType{ MONTH, YEAR }
