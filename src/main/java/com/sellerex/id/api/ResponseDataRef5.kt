package com.sellerex.id.api

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * Function value for SocialApi.handleResponseData, usable as a then step in request chains.
 */
internal class ResponseDataRef5(private val api: SocialApi) : FunctionReference(1, api), (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }

    override fun getOwner(): KClass<*> = Reflection.getOrCreateKotlinClass(SocialApi::class.java)

    override fun getName(): String = "handleResponseData"

    override fun getSignature(): String = "handleResponseData(Lorg/json/JSONObject;)Lorg/json/JSONObject;"
}
