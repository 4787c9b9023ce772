/*
 * Maps each relationship state to the IdRelationshipStatus class it stands for, so a status class
 * can be matched to a state.
 */
package com.sellerex.id.model

internal enum class RelationshipState(val klass: Class<out IdRelationshipStatus>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java)
}
