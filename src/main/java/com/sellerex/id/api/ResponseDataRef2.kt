package com.sellerex.id.api

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * A function value for SocialApi.handleResponseData. Its name and signature match that method.
 */
internal class ResponseDataRef2(private val api: SocialApi) : FunctionReference(1, api), (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }

    override fun getOwner(): KClass<*> = Reflection.getOrCreateKotlinClass(SocialApi::class.java)

    override fun getName(): String = "handleResponseData"

    override fun getSignature(): String = "handleResponseData(Lorg/json/JSONObject;)Lorg/json/JSONObject;"
}
