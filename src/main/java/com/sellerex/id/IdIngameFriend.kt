/*
 * Immutable value pairing a supercellId with a username; equality compares both fields.
 */
package com.sellerex.id

data class IdIngameFriend(val supercellId: String, val username: String)
