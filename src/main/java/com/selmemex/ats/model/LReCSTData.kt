package com.selmemex.ats.model

import com.selmemex.ats.util.HashingHandler
import com.selmemex.ats.util.logE
import org.json.JSONObject

/**
 * Data Object for holding the eCST.
 */
class LReCSTData {
    var eCSTObject: JSONObject? = null

    /**
     * Constructs eCSTObject with a Map of data, with the keys sorted alphabetically.
     *
     * @param   data        The data to construct eCST value
     */
    constructor(data: Map<String, Any>) {
        eCSTObject = try {
            mapToOrderedJSONObject(data)
        } catch (e: Exception) {
            // A failed build leaves eCSTObject null instead of throwing from the constructor.
            logE(this, "eCSTObject creation failed. ${e.localizedMessage}")
            null
        }
    }

    /**
     * Constructs eCSTObject with JSONObject.
     *
     * @param   data        The data to construct eCST value
     */
    constructor(data: JSONObject) {
        eCSTObject = data
    }

    private fun mapToOrderedJSONObject(map: Map<String,Any>) = JSONObject()
        .apply {
            // Keys are inserted in natural String order, which puts uppercase before lowercase, so
            // equal maps give the same JSON.
            map.keys.sorted().forEach { key->
                put(key, map[key])
            }
        }

    /**
     * Will return hashed String value of JSONObject as MD5 hash.
     */
    val hashedValue: String
        get() {
            // A null eCSTObject hashes the text "null".
            return HashingHandler.md5(eCSTObject.toString())
        }
}
