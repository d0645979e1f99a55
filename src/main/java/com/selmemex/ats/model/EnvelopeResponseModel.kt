package com.selmemex.ats.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SelmeMex Envelope Model
 */
@Serializable
data class EnvelopeResponseModel (
    val type: Int?,
    val source: String? ,
    val value: String? ,
    @SerialName("err")
    val error: String? = null
)
