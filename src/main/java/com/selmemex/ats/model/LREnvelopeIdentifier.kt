/*
 * Wraps an envelope string as an identifier; it counts as valid only when the string has a
 * non-whitespace character, and otherwise carries an LRError.
 */
package com.selmemex.ats.model

import com.selmemex.ats.LRError

/**
 * SelmeMex Envelope Identifier
 */
class LREnvelopeIdentifier(var envelope: String) : LRIdentifierData() {
    override fun equals(other: Any?): Boolean {
        // A null or non-envelope argument yields null here, which never equals the non-null
        // envelope, so the result is false.
        return envelope == (other as? LREnvelopeIdentifier)?.envelope
    }

    override fun isValid(): IdentifierValidation {
        // Trimming means an all-space envelope such as "   " is rejected.
        if (envelope.trim().isEmpty()) {
            return IdentifierValidation(
                false,
                LRError("Unable to get the envelope for identifier. Identifier is not valid.")
            )
        }
        return IdentifierValidation(true, null)
    }
}
