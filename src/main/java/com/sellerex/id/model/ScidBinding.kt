/*
 * Models a scid that is either unbound or bound with a bind token, and builds the right variant
 * from a JSON object.
 */
package com.sellerex.id.model

import org.json.JSONObject

internal sealed class ScidBinding(val scid: String) {

    class UnboundScid internal constructor(scid: String) : ScidBinding(scid)

    class BoundScid private constructor(
        scid: String,
        val bindToken: String
    ) : ScidBinding(scid) {

        internal constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("scid"),
            jsonObject.getString("bindToken"))
    }

    internal companion object Factory {

        /**
         * The presence of "bindToken" picks BoundScid; getString throws JSONException if "scid" is
         * missing.
         */
        fun parse(jsonObject: JSONObject) =
            if (jsonObject.has("bindToken")) {
                BoundScid(jsonObject)
            } else {
                UnboundScid(jsonObject.getString("scid"))
            }
    }
}
