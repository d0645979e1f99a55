/*
 * Holds up to three hash strings (SHA-256, SHA-1, MD5), trimmed when constructed, and checks them
 * by passing all three, keyed by HashType, to HashingHandler.hasValidHashValues. That call's
 * Result becomes an IdentifierValidation, with any failure message wrapped in an LRError.
 */
package com.selmemex.ats.model

import com.selmemex.ats.LRError
import com.selmemex.ats.util.HashingHandler

/**
 * SelmeMex Hashed Email Identifier
 */
class LRHashedEmailIdentifier : LRIdentifierData {
    override fun equals(other: Any?): Boolean {
        return if (other is LRHashedEmailIdentifier) {
            // Equality needs all three hash fields to match, with null equal only to null.
            sha1 == other.sha1 && sha256 == other.sha256 && md5 == other.md5
        } else {
            false
        }
    }

    var sha1: String? = ""
    var sha256: String? = ""
    var md5: String? = ""

    /**
     * Constructor Create hashedEmail with SHA256 Hash only
     */
    constructor(sha256: String) {
        // With one non-null String argument Kotlin picks this overload, so sha1 and md5 keep their
        // "" initial values.
        this.sha256 = sha256.trim()
    }

    /**
     * Constructor Create hashedEmail with SHA256, SHA1 and MD5 Hashes
     */
    constructor(sha256: String? = "", sha1: String? = "", md5: String? = "") {
        // Unlike the single-hash overload, a null argument stays null instead of "".
        this.sha256 = sha256?.trim()
        this.sha1 = sha1?.trim()
        this.md5 = md5?.trim()
    }

    override fun isValid(): IdentifierValidation {
        val validationResult = HashingHandler.hasValidHashValues(
            mapOf(
                HashType.SHA1 to sha1,
                HashType.SHA256 to sha256,
                HashType.MD5 to md5
            )
        )

        // Validity follows isSuccess, and the error appears only on failure, using a fixed message
        // when the exception has none.
        return IdentifierValidation(
            validationResult.isSuccess,
            validationResult.exceptionOrNull()?.let { e ->
                LRError(e.message ?: "Invalid hashed email format.")
            }
        )
    }
}
