package com.sellerex.id.api

import com.sellerex.id.model.IdFriends
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import org.json.JSONArray

/**
 * Adapts IdFriends.Companion.parse to a function value for the then step after the friends array
 * is extracted.
 */
internal class IdFriendsParserRef(private val factory: IdFriends.Companion) : FunctionReference(1, factory), (JSONArray) -> IdFriends {
    override fun invoke(p1: JSONArray): IdFriends {
        return factory.parse(p1)
    }

    override fun getOwner(): KClass<*> = Reflection.getOrCreateKotlinClass(IdFriends.Companion::class.java)

    override fun getName(): String = "parse"

    override fun getSignature(): String = "parse(Lorg/json/JSONArray;)Lcom/sellerex/id/model/IdFriends;"
}
