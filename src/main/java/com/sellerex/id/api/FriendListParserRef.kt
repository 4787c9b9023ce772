package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import org.json.JSONArray

/**
 * Adapts IdFriendInfoFactory.parse to a function value. The signature shows a plain List because
 * generics are erased on the JVM.
 */
internal class FriendListParserRef(private val factory: IdFriendInfo.IdFriendInfoFactory) : FunctionReference(1, factory), (JSONArray) -> List<IdFriendInfo> {
    override fun invoke(p1: JSONArray): List<IdFriendInfo> {
        return factory.parse(p1)
    }

    override fun getOwner(): KClass<*> = Reflection.getOrCreateKotlinClass(IdFriendInfo.IdFriendInfoFactory::class.java)

    override fun getName(): String = "parse"

    override fun getSignature(): String = "parse(Lorg/json/JSONArray;)Ljava/util/List;"
}
