package com.sellerex.id.util

/**
 * A phone number region: its ISO code, display name and calling code.
 */
data class Region(val code: String, val name: String, val callingCode: Int)
