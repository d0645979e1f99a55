/*
 * Exposes the SDK's public entry points as a singleton that keeps no state of its own: each method
 * forwards its arguments unchanged to LRAtsManagerHelper and returns the helper's result. Flag
 * getters and setters read and write fields on the helper, so values set here are the ones the
 * helper sees.
 */
package com.selmemex.ats

import com.selmemex.ats.callbacks.LRAtsManagerCallback
import com.selmemex.ats.callbacks.LRBloomFilterSyncCallback
import com.selmemex.ats.callbacks.LRCompletionHandlerCallback
import com.selmemex.ats.callbacks.LRDealIDCallback
import com.selmemex.ats.callbacks.LRECSTCallback
import com.selmemex.ats.callbacks.LREnvelopeCallback
import com.selmemex.ats.model.LRAtsConfiguration
import com.selmemex.ats.model.LRDealIdentifier
import com.selmemex.ats.model.LRIdentifierData
import com.selmemex.ats.model.LReCSTData
import com.selmemex.ats.model.SdkStatus

object LRAtsManager {

    fun getSdkVersion(): String {
        return LRAtsManagerHelper.getSdkVersion()
    }

    /**
     * The consent flag is written straight onto the helper, so hasConsentForNoLegislation() below
     * returns whatever was last set here.
     */
    fun setHasConsentForNoLegislation(hasConsentForNoLegislation: Boolean) {
        LRAtsManagerHelper.hasConsentForNoLegislation = hasConsentForNoLegislation
    }

    fun hasConsentForNoLegislation(): Boolean {
        return LRAtsManagerHelper.hasConsentForNoLegislation
    }

    fun setAtsManagerCallback(eventsCallback: LRAtsManagerCallback) {
        LRAtsManagerHelper.setAtsManagerCallback(eventsCallback)
    }

    fun removeAtsManagerCallback() {
        LRAtsManagerHelper.removeAtsManagerCallback()
    }

    fun resetSdk() {
        LRAtsManagerHelper.resetSdk()
    }

    fun getSdkStatus(): SdkStatus {
        return LRAtsManagerHelper.getSdkStatus()
    }

    /**
     * The overload with a parameter writes the disabled flag; the overload without one reads it
     * back.
     */
    fun isDisabled(sdkDisable: Boolean) {
        LRAtsManagerHelper.isDisabled = sdkDisable
    }
    fun isDisabled(): Boolean {
        return LRAtsManagerHelper.isDisabled
    }

    // Interaction with the API
    fun initialize(lrConfiguration: LRAtsConfiguration,
                   lrCompletionHandlerCallback: LRCompletionHandlerCallback) {
        // Results arrive through the completion callback rather than a return value.
        LRAtsManagerHelper.initialize(lrConfiguration, lrCompletionHandlerCallback)
    }

    fun syncFilters(callback: LRBloomFilterSyncCallback) {
        LRAtsManagerHelper.syncFilters(callback)
    }

    fun getEnvelope(id: LRIdentifierData, callback: LREnvelopeCallback) {
        LRAtsManagerHelper.getEnvelope(id, callback)
    }

    /**
     * Passes no identifier; the helper's single-argument overload handles this case.
     */
    fun getEnvelope(callback: LREnvelopeCallback) {
        LRAtsManagerHelper.getEnvelope(callback)
    }

    fun getDealIDs(id: LRDealIdentifier, callback: LRDealIDCallback) {
        LRAtsManagerHelper.getDealIDs(id, callback)
    }

    /**
     * The callback defaults to null, so callers may omit it, and a null callback is forwarded to
     * the helper as is.
     */
    fun logECSTForEnvelope(eCSTData: LReCSTData, callback: LRECSTCallback? = null) {
        LRAtsManagerHelper.logECSTForEnvelope(eCSTData, callback)
    }
}
