/*
 * Receives loaded ads keyed by network, or the name of the failing network.
 */
package com.welvorio.adstack.format

interface AdResponseListener {
    fun onSuccess(networkAds: Map<String, List<String>>)

    fun onFailure(network: String)
}
